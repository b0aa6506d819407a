package com.veltenia.hisnulmuslim.settings

import analytics.Analytics
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import androidx.preference.b_2
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.utils.events.Alarm
import com.veltenia.hisnulmuslimbn.R
import e.i_2
import app.bookmark.NumberFormatter
import listeners.IndexedClickListener
import logging.AppLogger
import messages.FontSizeChangedEvent
import app.ui.AppPreferences
import app.ui.SettingsClickListener
import app.ui.ShareAppClickListener

/**
 * Settings screen that re-reads preferences on every change and reschedules or cancels reminders
 * and reapplies the theme. The listener is registered in N and unregistered in L, so those two
 * stay paired.
 */
class SettingsFragment : b_2(), SharedPreferences.OnSharedPreferenceChangeListener {

    var sharedPreferences: SharedPreferences? = null

    var settingsActivity: SettingsActivity? = null

    override fun C(context: Context) {
        super.C(context)

        // Throws ClassCastException if this fragment is attached to any host other than
        // SettingsActivity.
        settingsActivity = context as SettingsActivity
    }

    override fun L() {
        AppLogger.instance.log("SettingsFrag %s unregister", if(settingsActivity != null) "SettingsActivity" else null)
        // sharedPreferences is assigned in f0, so this relies on f0 having run before L and N.
        sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)

        // flag the lifecycle callback as handled
        Q = true
    }

    override fun N() {
        Analytics.logScreen("Settings")
        AppLogger.instance.log("SettingsFrag %s register", if(settingsActivity != null) "SettingsActivity" else null)
        sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)

        // flag the lifecycle callback as handled
        Q = true
    }


    override fun f0() {

        AppLogger.instance.log("SettingsFrag ${if(settingsActivity != null) "SettingsActivity" else null} oncreate")

        // inflate the settings XML into the current screen
        val manager = j0 ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = X()
        val root = manager.g
        // This flag is set only while the XML is inflated and is cleared after apply.
        manager.e = true
        val inflater = h1.e_2(context, manager)
        val xml = context.resources.getXml(R.xml.settings)
        val group = try {
            inflater.c(xml, root)
        } finally {
            // The XML parser is closed even when inflation throws.
            xml.close()
        }
        val screen = group as PreferenceScreen
        screen.v(manager)
        manager.d?.apply()
        manager.e = false

        // install the inflated screen and request a rebind if it changed
        val current = this.j0
        val previous = current.g
        // Identity comparison: only a different screen object replaces the current one and
        // triggers a rebind.
        val changed = if (screen !== previous) {
            previous?.y()
            current.g = screen
            true
        } else {
            false
        }
        if (changed) {
            l0 = true
            if (m0) {
                val handler = o0
                // At most one message with what 1 is queued, so repeated changes collapse into a
                // single post.
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget()
                }
            }
        }

        sharedPreferences = this.j0.c()

        // Fills the summary from the stored value before any change callback can arrive.
        updateNotificationSummary(sharedPreferences!!)

        d<Preference>("notification")?.let {
            it.p = ShareAppClickListener(this)
        }
        d<Preference>("download")?.let {
            it.q = SettingsClickListener(this, 0)
        }
        d<Preference>("pref_clear")?.let {
            it.q = IndexedClickListener(8, this)
        }
        d<Preference>("pref_share")?.let {
            it.q = ShareAppClickListener(this)
        }
        d<Preference>("keymap")?.let {
            it.q = SettingsClickListener(this, 1)
        }

        App.instance.app
        // the keymap setting is removed only in the English build
        if("bn" == "en") {
            val keymap = d<Preference>("keymap")
            val category = d<Preference>("cat_search") as PreferenceCategory
            keymap?.let {
                synchronized(category) {
                    it.J()
                    if (it.T === category)
                        it.T = null
                    if (category.a0_3.remove(it)) {
                        it.w?.let { key ->
                            category.Y.put(key, it.k())
                            category.Z.removeCallbacks(category.f0)
                            category.Z.post(category.f0)
                        }
                        if (category.d0)
                            it.y()
                    }
                }

                category.R?.let { listener ->
                    with(listener as androidx.preference.c_2){
                        h.removeCallbacks(i)
                        h.post(i)
                    }
                }
            }
        }
        d<Preference>("pref_version")?.let {
            it.G("১.১০.৯")
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {

        AppLogger.instance.log("SettingsFrag onchange")

        // Reloaded first so the AppPreferences values read below already reflect the change that
        // fired this callback.
        AppPreferences.load((settingsActivity as SettingsActivity).applicationContext)

        // Posted for every key, not only for font-related ones.
        v8.b_2.b().e(FontSizeChangedEvent())

        when (key) {
            "notification_time" -> {
                val app = App.instance.app

                // Both the time and the on/off key land here, because either one changes whether
                // and when the daily alarm fires.
                if (AppPreferences.notificationEnabled) {
                    Alarm().scheduleAlarm(app)
                } else {
                    Alarm().cancelAlarm(app)
                }

                updateNotificationSummary(this.sharedPreferences!!)
            }
            "notification" -> {
                val app = App.instance.app

                if (AppPreferences.notificationEnabled) {
                    Alarm().scheduleAlarm(app)
                } else {
                    Alarm().cancelAlarm(app)
                }

                updateNotificationSummary(this.sharedPreferences!!)
            }

            "daynight" -> {

                i_2.w(AppPreferences.dayNight)

                if(Build.VERSION.SDK_INT < 21) {
                    Thread(Runnable {
                        v8.b_2.b().e(FontSizeChangedEvent())
                    })
                }
            }
        }
    }

    fun updateNotificationSummary(sharedPreferences: SharedPreferences) {
        val pref = d<Preference>("notification_time")
        // A missing value falls back to "5". A stored value that is not an integer makes toInt
        // throw NumberFormatException.
        val visibilityString: String? = sharedPreferences.getString("notification_time", "5")
        val visibility = visibilityString!!.toInt()
        App.instance.app
        if("bn" == "en") {
            var summaryText = "${NumberFormatter.format(visibility)} ${q(R.string.morning)} ${NumberFormatter.format(visibility)} ${q(R.string.evening)}"

            pref?.G(summaryText)
        }
        else {
            // The same hour is used twice. Example: "5" gives morning, 5, and, evening, 5, the; a
            // value of 8 or more uses the night string instead of evening.
            var summaryText = StringBuilder(q(R.string.morning)).apply {
                append(" ")
                append(NumberFormatter.format(visibility))
                append(q(R.string.and))
                append(" ")
                if (visibility < 8){
                    append(q(R.string.evening))
                }
                else {
                    append(q(R.string.night))
                }
                append(" ")
                append(NumberFormatter.format(visibility))
                append(q(R.string.the))
            }

            pref?.G(summaryText)
        }
    }

    companion object {
        const val NONE = 0
    }
}
