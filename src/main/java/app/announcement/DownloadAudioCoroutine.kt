/*
 * Runs one audio download for a dua and reacts to its outcome. A download method of DuaViewModel
 * runs on the IO dispatcher and sends percentages through the view model's progress channel.
 * Meanwhile the calling coroutine drains that channel into a download notification until the
 * channel is closed. The string result then decides what follows: on "done" the saved file is
 * checked for size, then played and the views updated, and on "failed" or null the notification is
 * cancelled.
 */
package app.announcement

import android.content.Context
import android.os.Build
import android.view.Menu
import android.widget.Toast
import analytics.Analytics
import app.download.DownloadNotifier
import audio.AudioPlayer
import app.ui.AppPreferences
import app.ui.CheckmarkDrawable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Downloads the audio of a dua, reports the progress in a notification and updates
 * the player and the views once the download has finished.
 */
internal class DownloadAudioCoroutine(
    private val context: Context?,
    private val file: File,
    private val viewModel: DuaViewModel,
    private val player: AudioPlayer?,
    private val sizeRef: Ref.IntRef,
    private val button: FloatingActionButton?,
    private val downloadIcon: CheckmarkDrawable?,
    private val dua: DuaDetail,
    private val menu: Menu?,
    private val notificationTitle: String?,
    private val audioUrl: String,
    private val duaId: String
) {
    suspend fun run() {
        // A notification is only made when a context exists, and then notificationTitle must not
        // be null because of the !! operator.
        val notifier = context?.let { DownloadNotifier(it, notificationTitle!!).also { n -> n.showStart() } }
        // A new rendezvous channel is set before the download starts, because the download methods
        // send into viewModel.progress; each send waits until the loop below receives it.
        viewModel.progress = Channel()
        val result = coroutineScope {
                val deferredResult =
                    async(Dispatchers.IO) {
                        try {
                            // API 30 and above write through MediaStore; older versions write the
                            // File directly.
                            if (Build.VERSION.SDK_INT > 29) {
                                val ctx = context ?: return@async null
                                viewModel.getDownloadResultToMediaStore(
                                        file,
                                    audioUrl,
                                        ctx
                                )
                            } else {
                                viewModel.getDownloadResult(
                                        file,
                                    audioUrl
                                )
                            }
                        } finally {
                            // Ends the progress loop below also when the download does not finish
                            viewModel.progress?.close()
                        }
                    }
                val progressChannel = viewModel.progress
                if (progressChannel != null) {
                    // The loop ends only when the channel is closed, which the finally block above
                    // ensures even if the download throws.
                    for (value in progressChannel) {
                        if (context != null) notifier?.updateProgress(value)
                    }
                }
                deferredResult.await()
        }
        if (result == "done") {
            player?.reset()
            if (context != null) {
                notifier?.showComplete()
                Analytics.logEvent("download_dua_audio", duaId)
                Toast.makeText(
                    context,
                    com.veltenia.hisnulmuslimbn.R.string.downloaded,
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Integer division gives whole kilobytes, so a 4,900-byte file gives 4 and is treated
            // as corrupt; the value is also written into the caller's sizeRef.
            sizeRef.element =
                (file.length() / 1024).toInt()
            if (sizeRef.element < 5) {
                if (context != null) {
                    Toast.makeText(
                        context,
                        com.veltenia.hisnulmuslimbn.R.string.downloaded_corrupt,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                file.delete()
            } else {
                button?.animate()
                    ?.rotation(0.0f)
                    ?.setDuration(250L)
                downloadIcon?.clearColorFilter()
                player?.play(file, dua, false)
                // The checkmark animation only runs when the icon is already checked.
                if (downloadIcon != null && downloadIcon.isChecked) {
                    downloadIcon.animate()
                }
                menu?.getItem(0)?.isVisible = true


                if (AppPreferences.appLaunchCount < 30 && context != null) {
                    Toast.makeText(
                        context,
                        com.veltenia.hisnulmuslimbn.R.string.gotosettingtodownload,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else if (result == "failed") {
            if (context != null) {
                notifier?.cancel()
                Toast.makeText(
                    context,
                    com.veltenia.hisnulmuslimbn.R.string.download_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // A null result comes from the API 30 and above path when context is null.
            if (context != null) {
                notifier?.cancel()
            }
        }
    }
}
