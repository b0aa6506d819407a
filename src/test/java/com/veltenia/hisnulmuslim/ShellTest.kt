/*
 * Checks the app shell under Robolectric. It covers first-start effects, later launches with
 * legacy bookmark migration, the rating prompt schedule, the welcome overlays, the options menu,
 * the get-notified dialog, permission denials and the in-app update check. Launch-dependent state
 * lives in default shared preferences and in static App flags. Tests therefore set that state,
 * rerun App.app.onCreate and wait for startup with the expected launch count. When a test lists
 * UpdateManagerFactoryShadow in @Config, it replaces AppUpdateManagerFactory.create and hands
 * MainActivity Play Core's FakeAppUpdateManager.
 */
package com.veltenia.hisnulmuslim

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.download.DuaDatabase
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.settings.SettingsActivity
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import permission.RuntimePermissionRequest
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Builds a fresh MainActivity and runs queued main-thread work, so its dialogs and fragments
     * exist before any check.
     */
    private fun mainActivity(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        return activity
    }

    @Test
    fun startOpensDatabaseSeedsFoldersAndShowsCategoryGrid() {
        // On first start the database reports 18 duas and the launch count is 1. The reminder
        // channel and an alarm exist, and the bookmark folders are seeded.
        awaitAppStart()
        assertEquals(18, DuaDatabase.totalDuas)
        assertEquals(1, prefs.getInt("app_launch_count", 0))
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.channel_id)))
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
        val folders = App.app.bookmarks.folders
        // Two folders are seeded in order: Last read with type 0 and Default with type 1.
        assertEquals(listOf("Last read" to 0, "Default" to 1), folders.map { it.name to it.type })
        assertEquals(6, bookmark.FolderStore.KEYS!!.size)

        val activity = mainActivity()
        val grid = activity.findViewById<RecyclerView>(R.id.rvMainCategory)
        // The grid shows one tile per category, 18 in all.
        assertEquals(18, grid.adapter!!.itemCount)
        // The header shows one of the reminder texts.
        assertTrue(activity.resources.getStringArray(R.array.randomReminderTxt).contains(activity.catHeaderText.text.toString()))
    }

    @Test
    fun laterLaunchesMigrateLegacyBookmarksAndPromptEveryFifthLaunch() {
        awaitAppStart()
        // Launch 3 is stored together with a bookmark list under the legacy key. Rerunning
        // onCreate makes launch 4, which shows no prompt.
        prefs.edit().putInt("app_launch_count", 3).putString("bookmark", "[12, 7, 3]").commit()
        App.showRatingPrompt = false
        App.app.onCreate()
        awaitAppStart(4)
        assertFalse(App.showRatingPrompt)
        // The legacy ids move, in their stored order, into folder 1, Default, and the legacy key
        // is removed.
        assertEquals(listOf(12, 7, 3), App.app.bookmarks.folders[1].items.map { it.duaglobalid })
        assertFalse(prefs.contains("bookmark"))

        // Launch 5 turns the prompt on, and the next main screen shows it.
        App.app.onCreate()
        awaitAppStart(5)
        assertTrue(App.showRatingPrompt)
        val activity = mainActivity()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button stores 3 and clears the flag.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idleMain()
        assertEquals(3, prefs.getInt("show_rating_dialog", 0))
        assertFalse(App.showRatingPrompt)

        // Launch 10 comes next, but a stored choice of 2 keeps the prompt off.
        prefs.edit().putInt("app_launch_count", 9).putInt("show_rating_dialog", 2).commit()
        App.app.onCreate()
        awaitAppStart(10)
        assertFalse(App.showRatingPrompt)
        activity.finish()
    }

    @Test
    fun ratingPromptStoresTheChoice() {
        awaitAppStart()
        // The positive button stores 1 and opens the rate page, and the negative button stores 2.
        // The flag is set before each activity so that the prompt shows both times.
        for ((button, code) in listOf(AlertDialog.BUTTON_POSITIVE to 1, AlertDialog.BUTTON_NEGATIVE to 2)) {
            App.showRatingPrompt = true
            val activity = mainActivity()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            idleMain()
            assertEquals(code, prefs.getInt("show_rating_dialog", 0))
            if (code == 1) assertEquals(app.getString(R.string.rate_page), shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun welcomeOverlayOnMainScreenAndViewerOverlayOnlyOnce() {
        awaitAppStart()
        // A fresh start leaves showWelcome true, so the main screen shows the overlay, and a tap
        // on it dismisses it.
        assertTrue(App.showWelcome)
        mainActivity()
        val overlay = ShadowDialog.getLatestDialog()
        assertNotNull(overlay.findViewById(R.id.rlOverlay))
        overlay.findViewById<android.view.View>(R.id.rlOverlay).performClick()
        assertFalse(overlay.isShowing)

        // The main overlay leaves showWelcome set. The first viewer shows its own overlay and
        // clears the flag, so a second viewer shows none.
        val viewer = Intent(app, ViewerActivity::class.java).putExtra("idnum", 1)
        Robolectric.buildActivity(ViewerActivity::class.java, viewer).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(App.showWelcome)
        ShadowDialog.getLatestDialog().dismiss()
        Robolectric.buildActivity(ViewerActivity::class.java, viewer).setup()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun optionsMenuOpensAboutContributeWebsiteSettingsRateAndShare() {
        awaitAppStart()
        App.showWelcome = false
        val activity = mainActivity()
        val shadow = shadowOf(activity)

        shadow.clickMenuItem(R.id.about)
        // The current year is written digit by digit, each digit offset from '০', which is how the
        // about text shows it. A '3', for instance, becomes '০' + 3.
        val year = Calendar.getInstance().get(Calendar.YEAR).toString().map { '০' + (it - '0') }.joinToString("")
        val about = ShadowDialog.getLatestDialog()
        assertTrue(about.findViewById<TextView>(R.id.tvDescription).text.contains(year))
        // The close icon dismisses the about dialog.
        about.findViewById<android.view.View>(R.id.ivClose).performClick()
        assertFalse(about.isShowing)

        shadow.clickMenuItem(R.id.aboutDev)
        assertEquals(app.getString(R.string.website), shadow.nextStartedActivity.dataString)
        shadow.clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        shadow.clickMenuItem(R.id.rate_app)
        assertEquals(app.getString(R.string.app_playstore_link), shadow.nextStartedActivity.dataString)

        // Contribute opens a dialog whose action button leads to the website.
        shadow.clickMenuItem(R.id.btnContribute)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.ivAction).performClick()
        assertEquals(app.getString(R.string.website), shadow.nextStartedActivity.dataString)

        // Share item 0 starts a chooser wrapping a text intent: the detail and info strings joined
        // by a newline.
        shadow.clickMenuItem(R.id.share_app)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        val chooser = shadow.nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.share_app_detail) + "\n" + app.getString(R.string.share_app_info),
            shared.getStringExtra(Intent.EXTRA_TEXT))
        // Share item 1 starts a chooser whose wrapped intent carries a content-scheme stream.
        shadow.clickMenuItem(R.id.share_app)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        val apk = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", apk.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    @Test
    fun getNotifiedDialogAsksForNotificationsAndGrantTurnsRemindersOn() {
        awaitAppStart()
        App.showWelcome = false
        // System notifications are off while POST_NOTIFICATIONS is granted, and under these
        // conditions the main screen shows GetNotifiedDialog. Its OK button turns the reminder
        // preference on, removes the dialog and stores show_notify_dialog as false.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = mainActivity()
        val dialog = activity.supportFragmentManager.findFragmentByTag("GetNotifiedDialog") as app.base.GetNotifiedDialog
        dialog.dialog!!.findViewById<TextView>(R.id.btn_ok).performClick()
        idleMain()
        assertTrue(prefs.getBoolean("notification", false))
        assertNull(activity.supportFragmentManager.findFragmentByTag("GetNotifiedDialog"))
        assertFalse(prefs.getBoolean("show_notify_dialog", true))
    }

    @Test
    fun deniedPermissionsOpenAppSettingsOnlyWhenDeniedForGood() {
        awaitAppStart()
        App.showWelcome = false
        // Runs once with the system willing to show a rationale and once without.
        for (rationale in listOf(true, false)) {
            val activity = mainActivity()
            // Download-all asks for permissions through a RuntimePermissionRequest fragment.
            activity.downloadAllAudios(activity, "test")
            idleMain()
            val request = activity.supportFragmentManager.findFragmentByTag("RuntimePermissionRequest") as RuntimePermissionRequest.RequestFragment
            val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
            // Any activity already started is taken off the shadow, so the read after the denial
            // sees only what the denial starts.
            shadowOf(activity).nextStartedActivity
            assertTrue(asked.contains(Manifest.permission.POST_NOTIFICATIONS))
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, rationale)
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, rationale)
            // Every asked permission is denied. With a rationale available nothing is started;
            // without one, the app details settings screen opens.
            request.onRequestPermissionsResult(7, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
            idleMain()
            val settings = shadowOf(activity).nextStartedActivity
            if (rationale) assertNull(settings) else assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        }
    }

    @Test
    @Config(shadows = [UpdateManagerFactoryShadow::class])
    fun availableUpdateStartsTheImmediateUpdateFlow() {
        awaitAppStart()
        App.showWelcome = false
        // With no available version, the manager reports no update and no immediate flow shows.
        // With version 2 available, a newly built activity shows the immediate update flow.
        assertFalse((mainActivity().appUpdateManager as FakeAppUpdateManager).isImmediateFlowVisible)
        UpdateManagerFactoryShadow.availableVersionCode = 2
        assertTrue((mainActivity().appUpdateManager as FakeAppUpdateManager).isImmediateFlowVisible)
    }
}

/**
 * Hands MainActivity the library's fake update manager, with an update available when asked.
 */
@Implements(AppUpdateManagerFactory::class)
class UpdateManagerFactoryShadow {
    companion object {
        /**
         * Read on every create call, so it has to be set before building the activity that asks
         * for the manager.
         */
        var availableVersionCode = 0

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = FakeAppUpdateManager(context).apply {
            // setUpdateAvailable is only called for a positive code, so 0 leaves the manager with
            // no update.
            if (availableVersionCode > 0) setUpdateAvailable(availableVersionCode)
        }
    }
}
