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
        val rnd = Random(SystemClock.uptimeMillis())
        // nextInt(23) gives 0..22. Values up to 8 are shifted to 8..16, so the final hour is
        // always in 8..22.
        val timeToAddHrs = rnd.nextInt(23)

        // Between 0 and 7 days ahead.
        val timeToAddDays = rnd.nextInt(8)

        val timeToAddHrsWithMin = if(timeToAddHrs <= 8) {
            timeToAddHrs + 8 // move hours 0 to 8 later into the day
        }
        else {
            timeToAddHrs
        }

        val d = Calendar.getInstance().apply {

            // Only the hour is replaced. With 0 days added and an hour already past today, the
            // target lies in the past, and AlarmManager fires it immediately. Worst case 7 days is
            // 604,800,000 ms, which fits in an Int.
            timeInMillis = System.currentTimeMillis() + timeToAddDays*24*60*60*1000
            set(Calendar.HOUR_OF_DAY, timeToAddHrsWithMin)
        }

        val i = Intent(context, RandomAlarm::class.java).let {
            // The component differs from Alarm's, so the shared request code 1 does not make the
            // two schedules replace each other.
            PendingIntent.getBroadcast(context, 1, it, PendingIntent.FLAG_IMMUTABLE)
        }

        val timeInMillis = d.timeInMillis
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmApi.setWhileIdle(am, timeInMillis, i)
        } else {
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis, i)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {

        val notificationXtra = context.resources.getStringArray(R.array.randomReminderTxt)

        // wait until the app reports its database as ready, as Alarm does
        while (!App.app.databaseReady) Thread.sleep(100)

        val rnd = Random()
        var duaNum = 1 + rnd.nextInt(DuaDatabase.totalDuas)

        //pick one of the reminder messages
        val notTitle = rnd.nextInt(notificationXtra.size)

        val duaNumBundle = Bundle()
        duaNumBundle.putInt("idnum", duaNum)
        duaNumBundle.putInt("viewType", 2)

        val theIntent = Intent(context, ViewerActivity::class.java)
        theIntent.putExtras(duaNumBundle)
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_CANCEL_CURRENT makes sure the new idnum and viewType extras are delivered.
        val pendingIntent = PendingIntent.getActivity(context, 1, theIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val duaDetail = DuaDetail(duaNum)

        val mNotificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notBuilder = NotificationCompat.Builder(context, context.getString(R.string.channel_id))
            .apply {
                setSmallIcon(R.drawable.ic_stat_hisnul)
                setTicker(notificationXtra[notTitle])
                setContentTitle(notificationXtra[notTitle])

                setContentText(duaDetail.duaNameWithNumber)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                setDefaults(Notification.DEFAULT_ALL)
            }

        //Build the notification
        val mBuilder = notBuilder.build()

        //Notify manager on view
        mNotificationManager.notify(1, mBuilder)

        // Each firing schedules the next one, so a single random reminder is always pending.
        scheduleRandom(context)
    }


}
