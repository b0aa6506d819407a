package app.base

import app.ui.AppPreferences

class NotificationPermissionCallback : q8.d {
    override fun a(runtimePermission: p8.c_2, accepted: List<String>) {
        // A grant sets the flag and persists it; if prefs is null, only the in-memory flag
        // changes.
        AppPreferences.notificationEnabled = true
        val editor = AppPreferences.prefs?.edit()
        editor?.putBoolean("notification", true)?.apply()
    }

    override fun b(
        runtimePermission: p8.c_2, denied: List<String>,
        foreverDenied: List<String>
    ) {
        //access denied
    }
}
