/*
 * Shows and updates one progress notification per instance. showStart must run first: it creates
 * the manager and builder, which updateProgress dereferences with !!, while showComplete and
 * cancel skip them while null.
 */
package app.download

import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

import com.veltenia.hisnulmuslimbn.R

class DownloadNotifier(private val context: Context, private val title: String) {

    private var manager: NotificationManager? = null

    private var builder: NotificationCompat.Builder? = null

    /**
     * Shared by all instances; each construction adds one, and that instance keeps the value as
     * the id of its own notification.
     */
    companion object {
        private var notificationCount = 0
    }

    init {
        notificationCount++
    }

    /**
     * Initializers run in declaration order, so this reads the count after init has added one: the
     * first instance gets 1, the second 2.
     */
    private val notificationId = notificationCount

    fun showComplete() {
        builder?.apply {
            setTicker(context.getString(R.string.downloaded))
            setProgress(0, 0, false)
            setContentText(context.getString(R.string.downloaded))
        }
        // With the safe call, the argument is not evaluated when manager is null, so calling this
        // before showStart does nothing.
        manager?.notify(notificationId, builder!!.build())
    }

    fun showStart() {
        manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        builder = NotificationCompat.Builder(context, context.getString(R.string.channel_id)).apply {
            setSmallIcon(R.drawable.ic_stat_hisnul)
            setTicker(context.getString(R.string.downloading))
            setContentTitle(title)
            // The bar stays indeterminate until the first progress update.
            setProgress(0, 0, true)
        }

        manager!!.notify(notificationId, builder!!.build())
    }

    fun updateProgress(progress: Int) {

        builder?.apply {
            setProgress(100, progress, false)
            setContentText(progress.toString() + context.getString(R.string.percent_complete))
        }
        manager!!.notify(notificationId, builder!!.build())
    }

    fun cancel() {
        manager?.cancel(notificationId)
    }
}
