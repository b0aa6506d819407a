/*
 * Starts the app and loads its state at launch: Bangla builds get a default font through ViewPump,
 * the instance is stored in the companion, Firebase is initialised, and the rest runs on an IO
 * coroutine so onCreate returns at once. That coroutine runs three child jobs at the same time.
 * One opens the dua database and counts its rows. One loads preferences, counts launches, records
 * the open time, sets the companion flags and creates the notification channel. One reads the
 * bookmark folders, seeds defaults and moves old ids across. The database job and the bookmark job
 * share the databaseReady flag, and the parent sends analytics user properties only after all
 * three children finish.
 */
package com.veltenia.hisnulmuslim

import androidx.core.app.NotificationManagerCompat
import analytics.Analytics
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.database.DatabaseUtils
import android.database.SQLException
import android.os.Build
import android.os.SystemClock
import android.preference.PreferenceManager
import app.download.DuaDatabase
import app.ui.AppPreferences
import bookmark.FolderStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslim.utils.events.RandomAlarm
import com.veltenia.hisnulmuslimbn.BuildConfig
import com.veltenia.hisnulmuslimbn.R
import android.app.Application
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import io.github.inflationx.viewpump.ViewPump
import kotlinx.coroutines.Dispatchers
import timber.log.Timber
import com.google.firebase.FirebaseApp

class App : Application() {
    /**
     * Set to true by the database job once it has tried to open the database, whether or not that
     * worked. The bookmark migration polls this flag before it adds any DuaDetail.
     */
    var databaseReady = false

    /**
     * Its folders list is filled by the bookmark job and then read by the analytics block, which
     * runs after that job has joined.
     */
    val bookmarks = FolderStore()

    override fun onCreate() {
        super.onCreate()

        // The font interceptor is installed only for the "bn" build, so other languages keep the
        // platform fonts.
        if (BuildConfig.LANGUAGE == "bn") {
            val defaultFont = CalligraphyConfig.Builder()
                .setDefaultFontPath("Kalpurush.ttf")
                .build()
            val builder = ViewPump.builder()
            builder.addInterceptor(CalligraphyInterceptor(defaultFont))
            ViewPump.init(builder.build())
        }

        // The coroutine is launched but not awaited, so the time logged at the end covers only the
        // synchronous part of onCreate.
        val startTime = SystemClock.uptimeMillis()
        // This must run before the coroutine starts, because every child job reads App.app.
        // ResourceArrays also reads it when the object first loads.
        app = this
        // Firebase is started by its content provider on a device; a host without providers needs this.
        FirebaseApp.initializeApp(this)

        // The analytics block after the three child launches waits for them, so it reads the
        // loaded preferences and bookmarks.
        GlobalScope.launch(Dispatchers.IO) {

            launch {
                val dbInstance = DuaDatabase.instance
                val app = App.app
                try {
                    val helper = DuaDatabase.DatabaseHelper(app)
                    dbInstance.database = helper.readableDatabase
                    // The count comes from the "duanames" table. If opening the database or
                    // counting throws SQLException, the error is logged and totalDuas keeps its
                    // previous value.
                    DuaDatabase.totalDuas =
                        DatabaseUtils.queryNumEntries(dbInstance.database, "duanames").toInt()
                } catch (e: SQLException) {
                    Timber.e(e)
                }
                // This runs after the catch as well, so the bookmark job's wait always ends even
                // when the database could not be opened.
                App.app.databaseReady = true
                Timber.d("Databse Opened")
            }

            launch {
                AppPreferences.load(App.app)
                val pref = PreferenceManager.getDefaultSharedPreferences(App.app)
                // The loaded count plus one is written back. For example, a stored 4 becomes 5 for
                // this launch.
                val appCount = AppPreferences.appLaunchCount + 1
                pref.edit().putInt("app_launch_count", appCount)
                    .apply()

                val currentDate: String =
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())
                // The previous open time is copied into lastSeenDate before being overwritten. It falls
                // back to an empty string when no date was stored.
                AppPreferences.lastSeenDate = AppPreferences.prefs!!.getString("last_app_open_date", "")?:""
                AppPreferences.prefs!!.edit().putString("last_app_open_date", currentDate).apply()

                Timber.d("Application AppCount: $appCount")
                // Only launches 1 and 2 show the welcome and schedule a random alarm. The startup
                // audio flag is also set only when notifications are enabled.
                if (appCount < 3) {
                    showWelcome = true
                    RandomAlarm()
                        .scheduleRandom(App.app)
                    if (AppPreferences.notificationEnabled){
                        showStartupAudio = true
                    }
                }

                // The rating prompt appears only while show_rating_dialog still has its default of
                // 3, and only on launches that are multiples of 5, such as 5, 10 and 15.
                if (pref.getInt("show_rating_dialog", 3) == 3 && appCount > 0 && appCount % 5 == 0)
                    showRatingPrompt = true

                // Notification channels exist only from Android O. The channel is created only
                // when no channel with that id exists yet, so later launches leave it unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val context: Context = this@App
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (notificationManager.getNotificationChannel(context.getString(R.string.channel_id)) == null) {
                        val channel = NotificationChannel(
                            context.getString(R.string.channel_id),
                            context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW
                        )
                        channel.description = context.getString(R.string.channel_description)
                        notificationManager.createNotificationChannel(channel)
                    }
                }
            }

            //Bookmark
            launch {
                val context: Context = App.app
                SystemClock.uptimeMillis()
                // Folders are stored as JSON in a separate "bookmark" preferences file. A missing
                // value reads as "[]", which gives an empty list and so triggers the seeding
                // below.
                val sharedPreferences = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE)
                val gson = Gson()
                val json = sharedPreferences.getString("bookmark", "[]")
                try {
                    // KEYS is assigned before parsing, so it is set even when the JSON that
                    // follows fails to parse.
                    FolderStore.KEYS = context.resources.getStringArray(R.array.colors)
                    val listType = object : TypeToken<ArrayList<Folder>>() {}.type
                    val folders: ArrayList<Folder> = gson.fromJson<ArrayList<Folder>>(json, listType)
                    bookmarks.folders = folders
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Folders are null here if parsing threw or if the stored JSON was the literal
                // null.
                if (bookmarks.folders == null) {
                    bookmarks.folders = ArrayList()
                }
                // Seeding happens only when there are no folders at all. Folder 0 is the last-read
                // folder and folder 1 is the default folder that receives the old ids.
                if (bookmarks.folders!!.isEmpty()) {
                    bookmarks.folders!!.add(Folder(context.getString(R.string.bookmark_last_read), 0))
                    bookmarks.folders!!.add(Folder(context.getString(R.string.bookmark_default), 1))

                    // Ids kept as a list string in the default preferences go into the default folder
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val storedIds = prefs.getString("bookmark", "")
                    var list = ArrayList<String>()
                    try {
                        // The old format is a list string. For example, "[12, 34]" loses its
                        // brackets to give "12, 34", then "12,34", and splits into "12" and "34".
                        // An empty string splits into [""], which is then cleared.
                        var tempStr = Regex("(\\[|\\])").replace(storedIds!!, "")
                        tempStr = tempStr.replace(", ", ",")
                        val parts: Array<String> =
                            Regex(",").split(tempStr).toTypedArray()
                        list = ArrayList(listOf(*parts))
                        if (list[0] == "")
                            list.clear()

                    } catch (ignore: Exception) {
                    }

                    // Wait until the database is opened
                    while (!App.app.databaseReady) {
                        try {
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }
                    for (duaId in list) {
                        // Index 1 is the default folder seeded just above.
                        bookmarks.folders!![1].add(DuaDetail(duaId.toInt()))
                    }
                    // The old key is removed once its ids have been placed in the default folder.
                    prefs.edit().remove("bookmark").apply()
                }
                bookmarks.folders!!.toString()
                SystemClock.uptimeMillis()
                Timber.d(
                    "Bookmark done"
                )
            }

            // The children are the three launches above. After this point, bookmarks.folders is
            // non-null because the bookmark job replaces null with an empty list.
            coroutineContext.job.children.forEach { it.join() }
            FirebaseInstallations.getInstance().id.addOnCompleteListener { }
            FirebaseAnalytics.getInstance(Analytics.context()).apply {
                run {

                    lateinit var installDate: Date
                    val context: Context? = Analytics.context()
                    // firstInstallTime is null when there is no context or no package info, and
                    // the install date then falls back to the current time.
                    val firstInstallTime = context?.let {
                        it.packageManager?.getPackageInfo(it.packageName, 0)?.firstInstallTime
                    }

                    installDate = if (firstInstallTime != null){
                        Date(firstInstallTime)
                    } else {
                        Date()
                    }

                    // Any dayNight value other than 0 or 1 is reported as "Dark".
                    setUserProperty("theme", when (AppPreferences.dayNight) {
                        0 -> "Auto"
                        1 -> "Light"
                        else -> "Dark"
                    })
                    // Any language other than "en" is reported as "Bangla".
                    setUserProperty("language", if (BuildConfig.LANGUAGE == "en") "English" else "Bangla")
                    setUserProperty("wbw_translation", if (AppPreferences.wordByWord) "Enabled" else "Disabled")
                    setUserProperty("push_notification_status", if (NotificationManagerCompat.from(Analytics.context()).areNotificationsEnabled()) "Enabled" else "Disabled")
                    setUserProperty("reference", if (AppPreferences.reference) "Enabled" else "Disabled")
                    setUserProperty("transliteration", if (AppPreferences.transliteration) "Enabled" else "Disabled")
                    var totalCollection = 0
                    var totalPin = 0
                    // Type 2 counts as a pin folder and type 1 is skipped; every other type counts
                    // as a collection. For example, types [0, 1, 2, 3] give 2 collections and 1
                    // pin.
                    for (folder in bookmarks.folders!!) {
                        when {
                            folder.type == 2 -> totalPin++
                            folder.type != 1 -> totalCollection++
                        }
                    }
                    setUserProperty("total_collection_folder", "$totalCollection")
                    setUserProperty("total_pin_folder", "$totalPin")
                    setUserProperty("total_audio_played", "${AppPreferences.audioPlayedCount}")
                    setUserProperty("total_dua_read", "${AppPreferences.totalDuaRead}")
                    setUserProperty("total_sessions_count", "${AppPreferences.appLaunchCount}")
                    setUserProperty("app_install_date", installDate.toString())
                    setUserProperty("last_seen_date", AppPreferences.lastSeenDate)
                    // When notifications are enabled, the stored notification time is sent;
                    // otherwise the value is "Disable".
                    setUserProperty("daily_notification", if (AppPreferences.notificationEnabled) "${AppPreferences.notificationTime}" else "Disable")
                }
            }
        }
        Timber.d(
            "Time App oncreate ms %s", (SystemClock.uptimeMillis() - startTime).toString()
        )
    }

    /**
     * app is assigned at the start of onCreate. The three flags are set by the preferences job on
     * a background thread, so they may still be false just after onCreate returns.
     */
    companion object {
        lateinit var app: App
        var showRatingPrompt: Boolean = false
        var showWelcome: Boolean = false
        var showStartupAudio: Boolean = false
    }
}
