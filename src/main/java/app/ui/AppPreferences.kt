/*
 * Process-wide cache of reading and display settings backed by the default SharedPreferences. load
 * must run first: it stores prefs, which setTotalDuaRead writes through, seeds each field with its
 * default, overwrites it from the stored value, then applies the night mode.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatDelegate

object AppPreferences {
    /**
     * Touching prefs or calling setTotalDuaRead before load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences
    var wordByWord: Boolean = false
    var transliteration: Boolean = false
    var reference: Boolean = false
    var dayNight: Int = 0
    var fontSizeArabic: Int = 0
    var fontSizeTranslation: Int = 0
    var notificationEnabled: Boolean = false
    var notificationTime: Int = 0
    var audioMigrated: Boolean = false
    var appLaunchCount: Int = 0
    var lastSeenDate: String = ""
    var audioPlayedCount: Int = 0
    /**
     * Changed only through setTotalDuaRead, so the field and the stored key stay in step.
     */
    var totalDuaRead: Int = 0
        private set

    fun load(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        this.prefs = prefs

        try {
            // Defaults are set before reading because each getter uses the current field as its
            // fallback.
            wordByWord = false
            transliteration = true
            reference = true
            dayNight = 0
            fontSizeArabic = 24
            fontSizeTranslation = 18
            notificationTime = 5

            wordByWord = prefs.getBoolean("Wordbyword", wordByWord)
            transliteration = prefs.getBoolean("Transliteration", transliteration)
            reference = prefs.getBoolean("Reference", reference)
            audioMigrated = prefs.getBoolean("audioMigrated", audioMigrated)
            // Writing the resolved flag back makes the key exist from the first launch;
            // notification and audio_played_count are handled the same way.
            prefs.edit().putBoolean("audioMigrated", audioMigrated).apply()
            // daynight is stored as a string, so a non-numeric value throws NumberFormatException
            // here.
            dayNight = prefs.getString("daynight", dayNight.toString())!!.toInt()
            fontSizeArabic = prefs.getInt("fontSizeArabic", fontSizeArabic)
            fontSizeTranslation = prefs.getInt("fontSizeTranslation", fontSizeTranslation)
            appLaunchCount = prefs.getInt("app_launch_count", 0)
            notificationEnabled = prefs.getBoolean("notification", notificationEnabled)
            prefs.edit().putBoolean("notification", notificationEnabled).apply()
            notificationTime = prefs.getString("notification_time", notificationTime.toString())!!.toInt()
            audioPlayedCount = prefs.getInt("audio_played_count", audioPlayedCount)
            prefs.edit().putInt("audio_played_count", audioPlayedCount).apply()
            // With no stored total, the count starts from audioPlayedCount.
            setTotalDuaRead(prefs.getInt("total_dua_read", audioPlayedCount))

            AppCompatDelegate.setDefaultNightMode(dayNight)
        } catch (e: Exception) {
            e.printStackTrace()
            wordByWord = false
            transliteration = true
            reference = true
            dayNight = 0
            fontSizeArabic = 24
            fontSizeTranslation = 18
            notificationTime = 5
        }
    }

    fun setTotalDuaRead(newValue: Int) {
       totalDuaRead = newValue
        prefs.edit().putInt("total_dua_read", totalDuaRead).apply()
    }
}
