/*
 * Builds the preference screen from R.xml.settings, attaches click and change listeners to
 * individual entries, and keeps the reminder-time summary in step with the stored hour. Each
 * stored change reloads AppPreferences from the host activity's context and posts a
 * FontSizeChangedEvent. It then acts on the key: the reminder keys reschedule or cancel the daily
 * Alarm, and the day-night key applies the new night mode. onCreatePreferences must run before
 * onResume, because that is where sharedPreferences gets its value.
 */
package com.veltenia.hisnulmuslim.settings

import analytics.Analytics
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.utils.events.Alarm
import com.veltenia.hisnulmuslimbn.R
import androidx.appcompat.app.AppCompatDelegate
import app.bookmark.NumberFormatter
import listeners.IndexedClickListener
import logging.AppLogger
import events.FontSizeChangedEvent
import org.greenrobot.eventbus.EventBus
import app.ui.AppPreferences
import app.ui.SettingsClickListener
import app.ui.ShareAppClickListener

/**
 * Settings screen that re-reads preferences on every change and reschedules or cancels reminders
 * and reapplies the theme. The listener is registered in onResume and unregistered in onPause, so those two
 * stay paired.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null until onCreatePreferences sets it. After that it is the instance that both the register
     * and unregister calls use.
     */
    var sharedPreferences: SharedPreferences? = null

    var settingsActivity: SettingsActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The fragment must be hosted by SettingsActivity. Any other host makes this cast throw
        // ClassCastException.
        settingsActivity = context as SettingsActivity
    }

    override fun onPause() {
        AppLogger.instance.log("SettingsFrag %s unregister", if(settingsActivity != null) "SettingsActivity" else null)
        // sharedPreferences is assigned in onCreatePreferences, which runs before onPause and onResume.
        sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)

        super.onPause()
    }

    override fun onResume() {
        Analytics.logScreen("Settings")
        AppLogger.instance.log("SettingsFrag %s register", if(settingsActivity != null) "SettingsActivity" else null)
        sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)

        super.onResume()
    }


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        AppLogger.instance.log("SettingsFrag ${if(settingsActivity != null) "SettingsActivity" else null} oncreate")

        // inflate the settings XML into the current screen
        addPreferencesFromResource(R.xml.settings)

        // Kept so that onPause and onResume register and unregister the listener on this same
        // instance.
        sharedPreferences = preferenceManager.sharedPreferences

        // Fills in the reminder summary at creation, before any change arrives.
        updateNotificationSummary(sharedPreferences!!)

        // Each lookup tolerates a missing key: if the XML lacks the entry, the let block is
        // skipped and nothing is attached.
        findPreference<Preference>("notification")?.let {
            it.onPreferenceChangeListener = ShareAppClickListener(this)
        }
        findPreference<Preference>("download")?.let {
            it.onPreferenceClickListener = SettingsClickListener(this, 0)
        }
        findPreference<Preference>("pref_clear")?.let {
            it.onPreferenceClickListener = IndexedClickListener(8, this)
        }
        findPreference<Preference>("pref_share")?.let {
            it.onPreferenceClickListener = ShareAppClickListener(this)
        }
        findPreference<Preference>("keymap")?.let {
            it.onPreferenceClickListener = SettingsClickListener(this, 1)
        }

        App.app
        // the keymap setting is removed only in the English build
        if("bn" == "en") {
            val keymap = findPreference<Preference>("keymap")
            val category = findPreference<Preference>("cat_search") as PreferenceCategory
            keymap?.let {
                category.removePreference(it)
            }
        }
        findPreference<Preference>("pref_version")?.let {
            it.summary = "১.১০.৯"
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {

        AppLogger.instance.log("SettingsFrag onchange")

        // Reload first, because the branches below read AppPreferences, which would otherwise
        // still hold the values from before this change.
        AppPreferences.load(settingsActivity!!.applicationContext)

        // Posted for every key, not only font-related ones, so subscribers refresh after any
        // setting changes.
        EventBus.getDefault().post(FontSizeChangedEvent())

        when (key) {
            "notification_time" -> {
                val app = App.app

                if (AppPreferences.notificationEnabled) {
                    // scheduleAlarm reads the freshly loaded notificationTime. Setting an alarm
                    // with an equal PendingIntent replaces the pending one rather than adding a
                    // second.
                    Alarm().scheduleAlarm(app)
                } else {
                    Alarm().cancelAlarm(app)
                }

                updateNotificationSummary(this.sharedPreferences!!)
            }
            "notification" -> {
                val app = App.app

                // Same steps as the time branch: turning reminders on schedules the alarm, and
                // turning them off cancels the PendingIntent that scheduleAlarm registered.
                if (AppPreferences.notificationEnabled) {
                    Alarm().scheduleAlarm(app)
                } else {
                    Alarm().cancelAlarm(app)
                }

                updateNotificationSummary(this.sharedPreferences!!)
            }

            "daynight" -> {

                // dayNight is passed straight through as the AppCompat night-mode value.
                AppCompatDelegate.setDefaultNightMode(AppPreferences.dayNight)

                if(Build.VERSION.SDK_INT < 21) {
                    Thread(Runnable {
                        EventBus.getDefault().post(FontSizeChangedEvent())
                    }).start()
                }
            }
        }
    }

    /**
     * Reads the stored hour as a string, defaulting to "5", and writes a summary that shows the
     * hour twice. A value that isn't a number makes toInt throw NumberFormatException.
     */
    fun updateNotificationSummary(sharedPreferences: SharedPreferences) {
        val pref = findPreference<Preference>("notification_time")
        val hourString: String? = sharedPreferences.getString("notification_time", "5")
        val hour = hourString!!.toInt()
        App.app
        if("bn" == "en") {
            var summaryText = "${NumberFormatter.format(hour)} ${getString(R.string.morning)} ${NumberFormatter.format(hour)} ${getString(R.string.evening)}"

            pref?.summary = summaryText
        }
        else {
            var summaryText = StringBuilder(getString(R.string.morning)).apply {
                append(" ")
                append(NumberFormatter.format(hour))
                append(getString(R.string.and))
                append(" ")
                // Hours below 8 pick the evening string, and 8 and above pick the night string.
                // For example, hour 5 gives morning, 5, and, evening, 5, the, while hour 9 swaps
                // evening for night.
                if (hour < 8){
                    append(getString(R.string.evening))
                }
                else {
                    append(getString(R.string.night))
                }
                append(" ")
                append(NumberFormatter.format(hour))
                append(getString(R.string.the))
            }

            pref?.summary = summaryText
        }
    }

    companion object {
        const val NONE = 0
    }
}
