/*
 * Shows one announcement passed in the launching intent: title, posting date, Markdown details, an
 * optional thumbnail and an optional action button. The details are rendered with Markwon, whose
 * link resolver opens each tapped link in an external viewer after adding UTM parameters built
 * from the link's first word and the announcement title. Markwon also colours links with the
 * theme's accent colour. All views are bound once in onCreate, and the link resolver keeps the
 * announcement from there for later taps.
 */
package com.veltenia.hisnulmuslim.notification

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.base.BaseActivity
import app.bookmark.appendUtmParameters
import app.bookmark.isEmptyText
import bookmark.ActionClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.veltenia.hisnulmuslim.notification.model.Announcement
import com.veltenia.hisnulmuslimbn.R
import java.text.SimpleDateFormat
import java.util.Locale
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolverDef
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.core.MarkwonTheme

class FeaturedAnnouncementDetailsActivity : BaseActivity() {
    /**
     * Returning false tells BaseActivity not to show its overlay on this screen.
     */
    override fun shouldShowOverlay(): Boolean {
        return false
    }
    lateinit var titleTextView: TextView
    lateinit var timeTextView: TextView
    lateinit var detailsTextView: TextView
    lateinit var imageView: ImageView
    lateinit var actionButton: Button
    lateinit var markwon: Markwon

    companion object {
        const val DEFAULT_VALUE = 0
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_announcement_details)
        initToolbar()
        // The custom title view is only added when an action bar exists; otherwise the toolbar
        // gets no title.
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            // The default title is blanked so only the bold inflated title view shows the
            // notification heading.
            title = ""
            titleView = layoutInflater.inflate(R.layout.toolbartitle, mToolbar, false) as TextView
            mToolbar.addView(titleView)
            titleView?.setTypeface(null, Typeface.BOLD)
            titleView?.text = resources.getString(R.string.notification)
        }

        intent.getStringExtra("activity")

        val extras = intent?.extras
        // The intent must carry an Announcement under KEY_ANNOUNCEMENT; without it the non-null
        // cast throws and the screen fails to open.
        val announcement = extras?.getParcelable<Announcement>("KEY_ANNOUNCEMENT") as Announcement

        titleTextView = findViewById(R.id.announcementTitleTextView)
        timeTextView = findViewById(R.id.announcementTimeTextView)
        detailsTextView = findViewById(R.id.announcementDetailsTextView)
        imageView = findViewById(R.id.announcementDetailsImageView)
        actionButton = findViewById(R.id.announcementDetailsButton)

        // Without a link movement method, the ClickableSpans that Markwon creates would not react
        // to taps, and resolve below would never run.
        detailsTextView.movementMethod = LinkMovementMethod.getInstance()

        val context = applicationContext
        markwon = Markwon.builder(context).usePlugin(object : AbstractMarkwonPlugin() {

            override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                builder.linkResolver(object : LinkResolverDef() {
                    // Picks a label for the tapped link by reading the first ClickableSpan inside
                    // the text view's current selection. For link text "Read more here", the label
                    // is "Read". If the widget is not an AppCompatTextView, or no span is found,
                    // the label stays "text".
                    override fun resolve(widget: View, link: String) {
                        // we should extract link text
                        var text = "text"
                        if (widget is AppCompatTextView) {
                            val textView = widget
                            val spanned = textView.text
                            if (spanned is Spannable) {
                                val spannable: Spannable = spanned
                                val start: Int = textView.selectionStart
                                val end: Int = textView.selectionEnd
                                val spans: Array<ClickableSpan> =
                                    spannable.getSpans<ClickableSpan>(
                                        start,
                                        end,
                                        ClickableSpan::class.java
                                    )
                                // When spans overlap the selection, only the first one returned is
                                // used.
                                if (spans.size > 0) {
                                    val clickableSpan: ClickableSpan = spans[0]
                                    val spanStart: Int = spanned.getSpanStart(clickableSpan)
                                    val spanEnd: Int = spanned.getSpanEnd(clickableSpan)
                                    val linkText: CharSequence =
                                        spanned.subSequence(spanStart, spanEnd)
                                    text = linkText.toString()
                                    text = text.split(" ")[0]
                                }
                            }
                        }

                        // The UTM-tagged URL is built from the original link, the derived label,
                        // the announcement title and the fixed medium "inline".
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                appendUtmParameters(link, text, announcement.title, "inline")
                                    .build().toString()
                            )
                        )
                        startActivity(intent)
                    }
                })
            }

            override fun configureTheme(builder: MarkwonTheme.Builder) {
                // Reads colorAccent from AppTheme rather than the current activity theme, falling
                // back to transparent if the attribute is missing.
                val typedArray: TypedArray = applicationContext.obtainStyledAttributes(
                    R.style.AppTheme,
                    intArrayOf(R.attr.colorAccent)
                )
                val color = typedArray.getColor(
                    0,
                    Color.TRANSPARENT
                )
                // The TypedArray must be recycled once the colour has been read; after that it
                // cannot be used.
                typedArray.recycle()
                builder.linkColor(color)
            }
        }).build()

        titleTextView.text = announcement.title
        titleTextView.setTypeface(titleTextView.typeface, Typeface.BOLD)

        // The fixed US locale keeps month names in English whatever the device language is.
        val time = SimpleDateFormat("dd MMMM, yyyy", Locale.US).format(announcement.postedOn)
        timeTextView.text = time

        val content = announcement.details

        // Rendering only happens here, after the plugin setup above, so links in the details use
        // the custom resolver and colour.
        markwon.setMarkdown(detailsTextView, content)

        // The image view is only made visible when a thumbnail URL exists; otherwise it keeps its
        // layout visibility.
        if (!isEmptyText(announcement.thumbnail)) {
            imageView.visibility = View.VISIBLE
            val requestOptions = RequestOptions().centerCrop()
            // Glide loads with the application context, so the request is not tied to this
            // activity's lifecycle.
            Glide.with(applicationContext).load(announcement.thumbnail).apply(requestOptions)
                .into(imageView)
        }

        // If the action is empty, hide the button
        if (isEmptyText(announcement.action.label)) {
            actionButton.visibility = View.GONE
        } else {
            actionButton.text = announcement.action.label
            // The listener receives the whole announcement and this activity, and is only attached
            // when a label is present.
            actionButton.setOnClickListener(ActionClickListener(announcement, 2, this))
        }

    }

    /**
     * Returning false keeps this screen from showing any options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
