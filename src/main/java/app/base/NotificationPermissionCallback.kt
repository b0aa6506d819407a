/*
 * Records a granted notification permission both in AppPreferences.notificationEnabled and as
 * "notification" = true in stored preferences. A denial changes nothing.
 */
package app.base

import app.ui.AppPreferences
import permission.PermissionListener
import permission.RuntimePermissionRequest

class NotificationPermissionCallback : PermissionListener {
    override fun onAccepted(runtimePermission: RuntimePermissionRequest, accepted: List<String>) {
        AppPreferences.notificationEnabled = true
        // If prefs is null, only the in-memory flag is set.
        val editor = AppPreferences.prefs?.edit()
        editor?.putBoolean("notification", true)?.apply()
    }

    override fun onDenied(
        runtimePermission: RuntimePermissionRequest, denied: List<String>,
        foreverDenied: List<String>
    ) {
        //access denied
    }
}
