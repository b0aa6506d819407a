/*
 * Logs analytics events to Firebase Analytics using the app's context. Most helpers pass through
 * the private log, which sends an event with at most one string parameter. logShare builds its own
 * bundle because a share carries two parameters, the dua number and the share type.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.veltenia.hisnulmuslim.App

/**
 * The app's analytics: events, screens and shares, logged to Firebase Analytics.
 */
object Analytics {
    fun context(): Context = App.app

    fun appContext(): Context = App.app.applicationContext

    fun logEvent(event: String, source: String? = null) = log(event, "source", source)

    fun logEventWithValue(event: String, value: String) = log(event, "value", value)

    fun logScreen(screen: String) = log(FirebaseAnalytics.Event.SCREEN_VIEW, FirebaseAnalytics.Param.SCREEN_NAME, screen)

    fun logShare(duaNumber: String, type: String) = FirebaseAnalytics.getInstance(context()).logEvent(
        FirebaseAnalytics.Event.SHARE,
        Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, duaNumber)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        })

    /**
     * A null value leaves the bundle empty, so logEvent called without a source sends the bare
     * event with no parameters.
     */
    private fun log(event: String, key: String, value: String?) =
        FirebaseAnalytics.getInstance(context()).logEvent(event, Bundle().apply { value?.let { putString(key, it) } })
}
