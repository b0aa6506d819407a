/*
 * Exercises the settings screen and the app's background entry points under Robolectric. It covers
 * switches reaching an open viewer, the day/night theme, the daily reminder, history clearing, the
 * keymap page, sharing, download-all, the reminder receivers, the boot receiver, push messages and
 * the dua-of-the-day widget. Alarms and notifications are read from the shadows of the system
 * AlarmManager and NotificationManager. alarmHour finds the alarm that a given receiver class is
 * armed with. Each test starts after app startup with the welcome overlay off, and builds any
 * activity it needs itself.
 */
package com.veltenia.hisnulmuslim

import android.app.AlarmManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.ui.AppPreferences
import app.ui.SettingsPageFragment
import app.download.DuaDatabase
import app.widget.DuaOfTheDayWidgetProvider
import com.google.firebase.messaging.RemoteMessage
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.settings.SettingsActivity
import com.veltenia.hisnulmuslim.settings.SettingsFragment
import com.veltenia.hisnulmuslim.utils.events.Alarm
import com.veltenia.hisnulmuslim.utils.events.AutoStart
import com.veltenia.hisnulmuslim.utils.events.RandomAlarm
import com.veltenia.hisnulmuslim.utils.firebase.PushNotificationReceiver
import com.veltenia.hisnulmuslim.utils.providers.SearchSuggestionProvider
import com.veltenia.hisnulmuslim.viewer.DuaViewerFragment
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * These are getters, so each use reads the current application and the shadows of its system
     * services.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun start() {
        awaitAppStart()
        App.showWelcome = false
    }

    /**
     * Builds a fresh SettingsActivity on each call and returns its settings fragment after queued
     * main-thread work has run.
     */
    private fun settings(): SettingsFragment {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idleMain()
        return activity.supportFragmentManager.findFragmentById(R.id.settingsfragment) as SettingsFragment
    }

    /**
     * Takes the last scheduled alarm whose PendingIntent targets the receiver class, compared by
     * class name, and returns its trigger time as a Calendar. Null means the receiver has no
     * alarm, which is how a cancelled reminder shows up.
     */
    private fun alarmHour(receiver: Class<*>): Calendar? = alarms.scheduledAlarms.lastOrNull { shadowOf(it.operation).savedIntent.component?.className == receiver.name }
        ?.let { alarm -> Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime } }

    @Test
    fun togglesReachOpenViewersAndDayNightIsApplied() {
        // The viewer is opened before any setting changes, so the test checks that an already open
        // page reacts without being rebuilt.
        val viewer = Robolectric.buildActivity(ViewerActivity::class.java, Intent(app, ViewerActivity::class.java).putExtra("idnum", 2)).setup().get()
        idleMain()
        // Several viewer pages can exist, so the one for idnum 2 is picked by its arguments.
        val page = viewer.supportFragmentManager.fragments.filterIsInstance<DuaViewerFragment>().first { it.requireArguments().getInt("idnum") == 2 }
        awaitThat { page.recyclerView!!.adapter != null }
        assertEquals(View.VISIBLE, row(page.recyclerView!!, 0).findViewById<TextView>(R.id.tvTransliteration).visibility)

        val fragment = settings()
        // One click flips the switch: the shared AppPreferences value turns false, and the open
        // page's transliteration row hides at once.
        fragment.findPreference<SwitchPreferenceCompat>("Transliteration")!!.performClick()
        assertEquals(false, AppPreferences.transliteration)
        assertEquals(View.GONE, row(page.recyclerView!!, 0).findViewById<TextView>(R.id.tvTransliteration).visibility)

        val theme = fragment.findPreference<ListPreference>("daynight")!!
        // Setting the value directly is enough to apply the mode: "2" gives MODE_NIGHT_YES and "1"
        // gives MODE_NIGHT_NO.
        theme.value = "2"
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        theme.value = "1"
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The version summary is shown in Bengali digits.
        assertEquals("১.১০.৯", fragment.findPreference<Preference>("pref_version")!!.summary)
    }

    @Test
    fun dailyReminderFollowsTheSwitchAndHourWithItsSummary() {
        val fragment = settings()
        val hour = fragment.findPreference<ListPreference>("notification_time")!!
        // The summary follows the chosen hour even while the reminder is off.
        hour.value = "7"
        assertEquals("সকাল ৭টা ও সন্ধ্যা ৭টায়", hour.summary.toString())
        // Turning the switch on arms Alarm for the chosen hour, 7.
        fragment.findPreference<SwitchPreferenceCompat>("notification")!!.performClick()
        assertEquals(7, alarmHour(Alarm::class.java)!!.get(Calendar.HOUR_OF_DAY))
        // Changing the hour while the reminder is on re-arms the alarm at hour 9 and rebuilds the
        // summary.
        hour.value = "9"
        assertEquals("সকাল ৯টা ও রাত ৯টায়", hour.summary.toString())
        assertEquals(9, alarmHour(Alarm::class.java)!!.get(Calendar.HOUR_OF_DAY))
        // The second click turns the reminder off and cancels the alarm, so no Alarm entry is
        // left.
        fragment.findPreference<SwitchPreferenceCompat>("notification")!!.performClick()
        assertEquals(null, alarmHour(Alarm::class.java))
    }

    @Test
    fun settingsClearSearchHistoryShowKeymapShareAndDownloadAll() {
        // One query is saved into the registered provider. saveRecentQuery writes off the main
        // thread, so the row is awaited before settings open.
        Robolectric.setupContentProvider(SearchSuggestionProvider::class.java, SearchSuggestionProvider.AUTHORITY)
        SearchRecentSuggestions(app, SearchSuggestionProvider.AUTHORITY, android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).saveRecentQuery("morning", null)
        val uri = Uri.parse("content://${SearchSuggestionProvider.AUTHORITY}/suggestions")
        awaitThat { app.contentResolver.query(uri, null, null, null, null)!!.use { it.count } == 1 }
        val fragment = settings()
        // Clearing is awaited and then asserted, so a count left above zero fails showing its
        // number.
        fragment.findPreference<Preference>("pref_clear")!!.performClick()
        awaitThat { app.contentResolver.query(uri, null, null, null, null)!!.use { it.count } == 0 }
        assertEquals(0, app.contentResolver.query(uri, null, null, null, null)!!.use { it.count })

        // The keymap entry opens exactly one nested SettingsPageFragment holding keymap_help.
        // single() fails if there are none or several.
        fragment.findPreference<Preference>("keymap")!!.performClick()
        idleMain()
        assertNotNull(fragment.requireActivity().supportFragmentManager.fragments.filterIsInstance<SettingsPageFragment>().single().findPreference<Preference>("keymap_help"))

        // Share answers with an AlertDialog.
        fragment.findPreference<Preference>("pref_share")!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)

        // With no active network, download-all stops with the network error toast.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        fragment.findPreference<Preference>("download")!!.performClick()
        assertEquals(app.getString(R.string.download_error_network), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun remindersNotifyADuaOpeningTheViewerAndRearm() {
        // The daily receiver posts notification 1. It is titled with the first randomReminderTxt
        // entry and opens the viewer at one of the 18 duas.
        Alarm().onReceive(app, Intent(app, Alarm::class.java))
        val daily = notifications.getNotification(1)
        assertEquals(app.resources.getStringArray(R.array.randomReminderTxt)[0], shadowOf(daily).contentTitle)
        val opened = shadowOf(daily.contentIntent).savedIntent
        assertEquals(ViewerActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getIntExtra("idnum", 0) in 1..18)
        // The text starts with a bracketed part and does not end right after it, so a dua name
        // follows. The cold-start test checks that name exactly.
        assertTrue(shadowOf(daily).contentText.toString().startsWith("[") && !shadowOf(daily).contentText.endsWith("] "))
        // After firing, the daily alarm is armed again 11 to 12 hours ahead.
        val rearmed = alarmHour(Alarm::class.java)!!.timeInMillis - System.currentTimeMillis()
        assertTrue(rearmed in 11 * 3_600_000L..12 * 3_600_000L)

        // The random reminder is fired 20 times because its time is picked at random. Each run
        // must re-arm it between 8:00 and 22:59, less than 8 days ahead. Each run must also
        // replace notification 1 with one that opens a valid dua.
        for (i in 1..20) {
            RandomAlarm().onReceive(app, Intent(app, RandomAlarm::class.java))
            val at = alarmHour(RandomAlarm::class.java)!!
            assertTrue(at.get(Calendar.HOUR_OF_DAY) in 8..22)
            assertTrue(at.timeInMillis - System.currentTimeMillis() < 8 * 24 * 3_600_000L)
            assertTrue(shadowOf(notifications.getNotification(1).contentIntent).savedIntent.getIntExtra("idnum", 0) in 1..18)
        }
    }

    @Test
    fun aReminderAtAColdStartWaitsForTheDatabase() {
        // Closing and dropping the database, marking it not ready and rerunning onCreate recreates
        // a cold start. totalDuas is set to 328, above the 18 duas startup reports. An id in 1..18
        // therefore shows the pick used the reopened database's count.
        DuaDatabase.instance.database!!.close()
        DuaDatabase.instance.database = null
        DuaDatabase.totalDuas = 328
        App.app.databaseReady = false
        App.app.onCreate()
        RandomAlarm().onReceive(app, Intent(app, RandomAlarm::class.java))
        val posted = notifications.getNotification(1)
        val id = shadowOf(posted.contentIntent).savedIntent.getIntExtra("idnum", 0)
        assertTrue(id in 1..18)
        // The text ends with the bracket and that dua's name, so the name was read once the
        // database was back.
        assertTrue(shadowOf(posted).contentText.toString().endsWith("] " + DuaDetail(id).duaName!!))
    }

    @Test
    fun bootRearmsBothRemindersWhenTheyAreOn() {
        // Every alarm is cancelled first, so the test sees only what the boot receiver arms.
        alarms.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }
        // The stored preference says on at hour 6 while the in-memory AppPreferences flag says
        // off. Boot must still arm Alarm at hour 6 and also arm RandomAlarm.
        prefs.edit().putBoolean("notification", true).putString("notification_time", "6").commit()
        AppPreferences.notificationEnabled = false
        AutoStart().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(6, alarmHour(Alarm::class.java)!!.get(Calendar.HOUR_OF_DAY))
        assertNotNull(alarmHour(RandomAlarm::class.java))
    }

    @Test
    fun pushWithUrlNotifiesAndTextOnlyShowsADialog() {
        val push = Robolectric.buildService(PushNotificationReceiver::class.java).create().get()
        // gcm.n.e set to "1" marks the bundle as a notification message, whose title and body come
        // from the gcm.notification keys.
        push.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "News")
            putString("gcm.notification.body", "Read more")
            putString("url", "example.org/news")
        }))
        val posted = notifications.getNotification(0)
        assertEquals("News", shadowOf(posted).contentTitle)
        assertEquals("http://example.org/news", shadowOf(posted.contentIntent).savedIntent.dataString)

        // A text-only push reaches MainActivity as title and body extras, and the activity shows
        // the body in an AlertDialog.
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("title", "Note").putExtra("body", "A message")).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("A message", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun widgetShowsADuaOfTheDayOpeningItInTheViewer() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The widget view fills in later, so the translation text is captured inside the wait
        // until it starts with a dua.
        val id = widgets.createWidget(DuaOfTheDayWidgetProvider::class.java, R.layout.widget_dua_of_the_day)
        var text = ""
        awaitThat { text = widgets.getViewFor(id).findViewById<TextView>(R.id.tvDuaTranslation).text.toString(); text.startsWith("Sample dua") }
        assertTrue(text.contains("Sample opening") && text.contains("Sample translation of dua"))
        // Clicking the text opens the viewer at the dua whose name begins the widget text.
        widgets.getViewFor(id).findViewById<TextView>(R.id.tvDuaTranslation).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ViewerActivity::class.java.name, opened.component!!.className)
        assertTrue(text.startsWith(DuaDetail(opened.getIntExtra("idnum", 0)).duaName!!))
    }
}
