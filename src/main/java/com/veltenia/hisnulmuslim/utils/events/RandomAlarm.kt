/*
 * Runs a second, randomly timed reminder chain. scheduleRandom sets a broadcast to this receiver 0
 * to 7 days ahead, at an hour from 8 to 22. onReceive posts a notification for a random dua with a
 * randomly chosen title, then calls scheduleRandom again. Its PendingIntent targets this class, so
 * it never matches Alarm's, even though both use request code 1.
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
import app.download.DuaDatabase
import java.util.Calendar
import java.util.Random

class RandomAlarm : BroadcastReceiver() {

    fun scheduleRandom(context: Context) {
        val random = Random(SystemClock.uptimeMillis())
        val timeToAddHrs = random.nextInt(23)

        val timeToAddDays = random.nextInt(8)

        // nextInt(23) gives 0 to 22. Values 0 to 8 become 8 to 16, and values 9 to 22 stay as they
        // are, so hours 9 to 16 come up twice as often as the rest. For example, 3 becomes 11.
        val timeToAddHrsWithMin = if(timeToAddHrs <= 8) {
            timeToAddHrs + 8 // move hours 0 to 8 later into the day
        }
        else {
            timeToAddHrs
        }

        val calendar = Calendar.getInstance().apply {

            // Seven days is 604,800,000 ms, which is still within Int range. Only the hour is
            // replaced afterwards, so days 2 and hour 11 at 14:20 give two days ahead at 11:20.
            timeInMillis = System.currentTimeMillis() + timeToAddDays*24*60*60*1000
            set(Calendar.HOUR_OF_DAY, timeToAddHrsWithMin)
        }

        val sender = Intent(context, RandomAlarm::class.java).let {
            PendingIntent.getBroadcast(context, 1, it, PendingIntent.FLAG_IMMUTABLE)
        }

        val timeInMillis = calendar.timeInMillis
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmApi.setWhileIdle(alarmManager, timeInMillis, sender)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {

        val reminderTexts = context.resources.getStringArray(R.array.randomReminderTxt)

        // wait until the app reports its database as ready, as Alarm does
        while (!App.app.databaseReady) Thread.sleep(100)

        val random = Random()
        // This draw, and the title draw below, throw IllegalArgumentException when their bound is
        // zero, that is, when totalDuas is 0 or the reminder array is empty.
        var duaNum = 1 + random.nextInt(DuaDatabase.totalDuas)

        //pick one of the reminder messages
        val titleIndex = random.nextInt(reminderTexts.size)

        val duaNumBundle = Bundle()
        duaNumBundle.putInt("idnum", duaNum)
        // Unlike Alarm's intent, this one also carries "viewType" 2.
        duaNumBundle.putInt("viewType", 2)

        val viewerIntent = Intent(context, ViewerActivity::class.java)
        viewerIntent.putExtras(duaNumBundle)
        viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // CANCEL_CURRENT lets the new idnum take effect, because extras do not distinguish
        // PendingIntents. Alarm's viewer intent matches this one, so each replaces the other's.
        val pendingIntent = PendingIntent.getActivity(context, 1, viewerIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val duaDetail = DuaDetail(duaNum)

        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = NotificationCompat.Builder(context, context.getString(R.string.channel_id))
            .apply {
                setSmallIcon(R.drawable.ic_stat_hisnul)
                setTicker(reminderTexts[titleIndex])
                setContentTitle(reminderTexts[titleIndex])

                setContentText(duaDetail.duaNameWithNumber)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                setDefaults(Notification.DEFAULT_ALL)
            }

        //Build the notification
        val notification = builder.build()

        //Notify manager on view
        notificationManager.notify(1, notification)

        // Scheduling the next random time here keeps the chain alive. AutoStart also starts the
        // chain at boot.
        scheduleRandom(context)
    }


}
