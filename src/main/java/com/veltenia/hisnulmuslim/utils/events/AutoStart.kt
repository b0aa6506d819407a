package com.veltenia.hisnulmuslim.utils.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ui.AppPreferences

class AutoStart : BroadcastReceiver() {

    override fun onReceive(context: Context,
                           intent: Intent
    ) {
        // At boot the app's own start-up loads the preferences in the background, maybe later.
        AppPreferences.load(context)

        val action = intent.action
        // Alarms do not survive a reboot, so both reminders are scheduled again here, but only
        // when notifications are enabled.
        if (action == Intent.ACTION_BOOT_COMPLETED) {

            if(AppPreferences.notificationEnabled) {
                Alarm().scheduleAlarm(context)

                RandomAlarm().scheduleRandom(context)
            }
        }
    }
}
