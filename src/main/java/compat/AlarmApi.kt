/*
 * Schedules a wall-clock wake-up alarm through setAndAllowWhileIdle, which exists only from API
 * 23, so callers check the SDK level first; @JvmStatic lets Java call it without INSTANCE.
 */
package compat

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.Build
import androidx.annotation.RequiresApi

object AlarmApi {
    /**
     * A wake-up alarm that also fires while the device idles.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.M)
    fun setWhileIdle(alarmManager: AlarmManager, triggerAt: Long, operation: PendingIntent) =
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
}
