/*
 * Runs the daily reminder chain. scheduleAlarm sets the first broadcast at the stored hour.
 * onReceive posts a notification for a random dua and sets the next broadcast twelve hours later,
 * and cancelAlarm removes the pending one. Every path builds the same broadcast PendingIntent,
 * this class with request code 1, so scheduling replaces the pending alarm and cancelling finds
 * it. AlarmScheduler chooses the AlarmManager call by API level.
 */
package com.veltenia.hisnulmuslim.utils.events

import androidx.core.app.NotificationCompat
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import compat.AlarmApi
import app.ui.AppPreferences
import app.download.DuaDatabase
import java.net.Socket
import java.util.Calendar
import java.util.Date
import java.util.Random

class Alarm : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        intent.toString()

        val reminderTexts = context.resources.getStringArray(R.array.randomReminderTxt)

        // wait until the app reports its database as ready
        while(!App.app.databaseReady) {
            try {
                Thread.sleep(100)
            }
            catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        val random = Random(SystemClock.uptimeMillis())
        // Dua ids run from 1 to totalDuas. nextInt throws if totalDuas is zero or negative.
        var duaNum = 1 + random.nextInt(DuaDatabase.totalDuas)

        val duaNumBundle = Bundle()
        // The chosen dua id travels to ViewerActivity under the key "idnum".
        duaNumBundle.putInt("idnum", duaNum)

        val viewerIntent = Intent(context, ViewerActivity::class.java)
        viewerIntent.putExtras(duaNumBundle)
        viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_CANCEL_CURRENT matters because extras are not part of PendingIntent matching.
        // Without it, the earlier intent, still carrying the old idnum, would be reused.
        // FLAG_IMMUTABLE only exists from API 23, hence the version check.
        val pendingIntent = PendingIntent.getActivity(
            context, 1, viewerIntent,
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_CANCEL_CURRENT
        )

        val duaDetail = DuaDetail(duaNum)

        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = NotificationCompat.Builder(context, context.getString(R.string.channel_id))
            .apply {
                setSmallIcon(R.drawable.ic_stat_hisnul)
                setTicker(reminderTexts[0])
                setContentTitle(reminderTexts[0])
                setContentText(duaDetail.duaNameWithNumber)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                // Every default: sound, vibration and lights.
                setDefaults(Notification.DEFAULT_ALL)
            }

        val notification = builder.build()

        // Id 1 means a new reminder replaces one still showing rather than stacking beside it.
        // RandomAlarm posts under the same id.
        notificationManager.notify(1, notification)

        val hoursTime = 12
        // 12 × 60 × 60 × 1000 = 43,200,000 ms, which fits in an Int. The next reminder comes
        // twelve hours after this one fires, so a reminder at 05:30 sets the next one for 17:30.
        val msTime = hoursTime * 60 * 60 * 1000

        val futureInMillis = System.currentTimeMillis() + msTime
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(futureInMillis)

        if (calendar.before(Calendar.getInstance())) { //if its in the past increment
            calendar.add(Calendar.DATE, 1)
        }

        val nextIntent = Intent(context, Alarm::class.java)
        val nextSender = PendingIntent.getBroadcast(context, 1,
            nextIntent,
            PendingIntent.FLAG_IMMUTABLE)

        // Rescheduling from here keeps the chain going. Without it, each reminder would fire only
        // once.
        AlarmScheduler.setExact(context, nextSender, calendar.timeInMillis)
    }

    /**
     * Sets the first reminder at the stored hour: today if that time is still ahead, otherwise
     * tomorrow. Only HOUR_OF_DAY changes, so the minutes and seconds stay those of the current
     * time.
     */
    fun scheduleAlarm(context: Context) {

        val calendar = Calendar.getInstance()

        // a listener on local port 7001 switches to a test alarm one minute from now
        var devMode = false
        try {
            Socket("localhost", 7001).use { }
            devMode = true
        }
        catch (e: Exception) {

        }

        if(devMode) {
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.add(Calendar.MINUTE, 1)
        }
        else {
            calendar[Calendar.HOUR_OF_DAY] = AppPreferences.notificationTime
            // For example, hour 5 at 14:20 gives today at 05:20, which is past, so the alarm moves
            // to tomorrow at 05:20. At 03:10, it stays today at 05:10.
            if (calendar.before(Calendar.getInstance())) { //if its in the past increment
                calendar.add(Calendar.DATE, 1)
            }
        }

        val intent = Intent(context, Alarm::class.java)
        val sender = PendingIntent.getBroadcast(context, 1, intent,
            PendingIntent.FLAG_IMMUTABLE)

        AlarmScheduler.setExact(context, sender, calendar.timeInMillis)

        Date(calendar.timeInMillis).toString()
        calendar.timeInMillis
    }

    fun cancelAlarm(app: App) {
        val intent = Intent(app, Alarm::class.java)
        // An equal PendingIntent, with the same class and request code, is what lets cancel find
        // the alarm set by scheduleAlarm or onReceive.
        val sender = PendingIntent.getBroadcast(app, 1, intent, PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(sender)
    }

    object AlarmScheduler {
        /**
         * Both scheduling paths in Alarm go through here, so the API-level choice lives in one
         * place.
         */
        fun setExact(context: Context, operation: PendingIntent, triggerAt: Long) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // From API 23 AlarmApi.setWhileIdle is used. Older versions use set with RTC_WAKEUP,
            // which wakes the device at wall-clock time triggerAt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlarmApi.setWhileIdle(alarmManager, triggerAt, operation)
            } else {
                alarmManager[AlarmManager.RTC_WAKEUP, triggerAt] = operation
            }
        }
    }
}
