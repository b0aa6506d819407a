/*
 * Sends dua-specific events straight to Firebase Analytics with their own parameter names, because
 * the Analytics helpers attach at most one parameter.
 */
package app.events

import analytics.Analytics
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object DuaEvents {
    /**
     * Logs the reference link picked on a dua.
     */
    fun linkSelected(duaNo: String, link: String) {
        FirebaseAnalytics.getInstance(Analytics.context()).logEvent("reference_link_selected", Bundle().apply {
            putString("dua_no", duaNo)
            putString("link", link)
        })
    }
}
