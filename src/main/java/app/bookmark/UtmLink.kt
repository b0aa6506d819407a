/*
 * Builds a link tagged with five utm parameters, keeping any values the link already carries and
 * filling in the rest with defaults. It also holds a null-or-blank text check.
 */
package app.bookmark

import android.net.Uri

import androidx.core.net.toUri

fun appendUtmParameters(
    link: String,
    label: String?,
    title: String,
    style: String?
): Uri.Builder {
    val uri = link.toUri()
    val builder = uri.buildUpon()
    val queryParameters = uri.queryParameterNames
        .associateWith { uri.getQueryParameter(it) }
    val getValue = { key: String, default: String ->
        queryParameters[key] ?: default
    }
    // For example, the title "Morning Dua" with label "read" and a non-inline style gives
    // utm_content morning-dua and utm_term cta-read.
    val utmParams = linkedMapOf(
        "utm_source" to getValue("utm_source", "dua-bn-android"),
        "utm_medium" to getValue("utm_medium", "announcement-featured"),
        "utm_campaign" to getValue("utm_campaign", "default"),
        "utm_content" to getValue("utm_content", title.replace(" ", "-").lowercase()),
        "utm_term" to getValue("utm_term", if (style == "inline") "inline-$label" else "cta-$label")
    )
    // The link's own utm keys are dropped from its query, as their values are appended below.
    builder.encodedQuery(uri.encodedQuery?.split("&")?.filterNot { it.substringBefore("=") in utmParams }?.joinToString("&"))
    // Parameters are appended in the map's insertion order, so existing utm values move to the end
    // of the query.
    utmParams.forEach { (key, value) ->
        builder.appendQueryParameter(key, value)
    }
    return builder
}

fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrBlank()
