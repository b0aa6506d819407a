/*
 * Receives Firebase Cloud Messaging pushes and shows their content in one of three ways: a system
 * notification, an in-app dialog, or a link opened in another app. onMessageReceived reads the
 * notification's title and body, plus the url, language, sura and ayah data keys.
 * NotificationMessageHandler reads the same keys from a Bundle. Both handle a non-empty url before
 * anything else, and check the language only when no url is given.
 */
package com.veltenia.hisnulmuslim.utils.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.veltenia.hisnulmuslimbn.R
import java.util.Locale

class PushNotificationReceiver : FirebaseMessagingService() {

    object NotificationMessageHandler {
        /**
         * Opens a non-empty url in a viewer. Otherwise, when sura or ayah is absent and body has
         * text, it shows title and body in a dialog the user can dismiss. The context should be an
         * Activity, since it both starts an activity and shows a dialog.
         */
        fun showMessage(context: Context, data: Bundle) {
            val title = data.getString("title")
            val body = data.getString("body")
            val url = data.getString("url")
            val language = data.getString("language")
            val sura = data.getString("sura")
            val ayah = data.getString("ayah")
            if (url != null && url.isNotEmpty()) {
                val intent = when {
                    url.contains("market") -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    url.contains("http") -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    else -> Intent(Intent.ACTION_VIEW, Uri.parse("http://${url}"))
                }
                context.startActivity(intent)
            } else if ((sura == null || ayah == null) && !body.isNullOrBlank()) {
                // Messages meant for another locale are ignored.
                if (language != null && language.isNotEmpty() && language != Locale.getDefault().toString()) {
                    return
                }
                val builder = AlertDialog.Builder(context)
                builder.setTitle(title)
                builder.setMessage(body)
                builder.setCancelable(true)
                builder.setPositiveButton(R.string.ok) { _, _ -> }
                builder.show()
            }
        }
    }

    /**
     * Only messages with a notification payload are handled, and data-only messages are ignored.
     * By Firebase's rules this runs for notification messages only while the app is in the
     * foreground. A notification is posted only when the url key is non-empty, and tapping it
     * opens that url.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val dataMap = remoteMessage.data
        if (remoteMessage.notification != null) {
            val id = defaultNotificationId
            val notification = remoteMessage.notification
            val title = notification!!.title
            val url = dataMap["url"]
            val language = dataMap["language"]
            val sura = dataMap["sura"]
            val ayah = dataMap["ayah"]
            val body = notification.body
            var intent:Intent? = null
            if (url != null && url.isNotEmpty()) {
                intent = when {
                    url.contains("market") -> {
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    }
                    !url.contains("http") -> {
                        Intent(Intent.ACTION_VIEW, Uri.parse("http://${url}"))
                    }
                    else -> {
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    }
                }
            } else if ((sura == null || ayah == null) && !body.isNullOrBlank()) {
                // Returning here posts nothing. Without a url, intent is still null at this point
                // either way.
                if (language != null && language.isNotEmpty() && language != Locale.getDefault().toString()) {
                    return
                }
            }
            if(intent != null){
                // FLAG_ONE_SHOT lets the pending intent be sent only once, and FLAG_IMMUTABLE
                // keeps the wrapped Intent from being changed by whoever sends it.
                val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // On Android 8 and later the notification appears only if a channel with this id
                // has been created.
                val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.channel_id))
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_hisnul)
                notificationBuilder.setContentTitle(title)
                notificationBuilder.setContentText(body)
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(body)
                notificationBuilder.setStyle(bigTextStyle)
                notificationBuilder.setAutoCancel(true)
                notificationBuilder.setSound(soundUri)
                notificationBuilder.setContentIntent(pendingIntent)
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The id is always defaultNotificationId, so a new push replaces any of these
                // notifications still shown.
                notificationManager.notify(id, notificationBuilder.build())
            }
        }
    }
    override fun onNewToken(token: String) {
    }
    companion object {
        const val defaultNotificationId = 0
    }
}
