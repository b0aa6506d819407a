/*
 * Holds the state shared by the dua detail screen and its background work. This is a supervisor
 * job cancelled when the view model is cleared, the progress channel that DownloadAudioCoroutine
 * replaces for each download, and the LiveData that DetailDuaLoader fills. Both download methods
 * stream the URL in 1024-byte chunks, either into a File or into a MediaStore entry, and send each
 * percentage to progress. They close the channel at the end and return "done", or "failed" when an
 * exception is caught.
 */
package app.announcement

import android.content.Context
import android.view.Menu
import app.ui.CheckmarkDrawable
import audio.AudioPlayer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import kotlin.jvm.internal.Ref
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.bookmark.MediaStoreHelper
import app.download.AudioStorage
import app.reader.DuaRow
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class DuaViewModel : ViewModel() {

    val viewModelJob = SupervisorJob()
    /**
     * Null means the download methods skip their progress sends.
     */
    var progress: Channel<Int>? = null
    val detailData = MutableLiveData<List<DuaRow>>()

    override fun onCleared() {
        // Cancelling the job cancels any coroutine that was launched with it in its context.
        viewModelJob.cancel()
    }

    suspend fun loadDetail(duaId: Int) = DetailDuaLoader(duaId, this).run()

    suspend fun downloadAudio(
        context: Context?, file: File, player: AudioPlayer?, size: Ref.IntRef, button: FloatingActionButton?,
        icon: CheckmarkDrawable?, dua: DuaDetail, menu: Menu?, title: String?, url: String, duaId: String
    ) = DownloadAudioCoroutine(context, file, this, player, size, button, icon, dua, menu, title, url, duaId).run()

    suspend fun getDownloadResult(file: File, audioUrl: String): String {
        return try {
            val url = URL(audioUrl)
            // A URL whose connection is not HTTP fails this cast, and the ClassCastException ends
            // in the generic catch, which leaves the file in place.
            val urlConnection = url.openConnection() as HttpURLConnection
            val outputStream: OutputStream
            val reader: InputStream
            var total: Long = 0
            val buffer = ByteArray(1024)
            var count: Int = 0
            reader = BufferedInputStream(urlConnection.inputStream)
            // The length is -1 when the server does not send it, and then no percentage is sent.
            // For example, 512000 of 1024000 bytes reports 50.
            val contentLength = urlConnection.contentLength
            outputStream = FileOutputStream(file)
            // read returns -1 at the end of the stream, which stops the loop.
            while (reader.read(buffer).also { count = it } > 0) {
                outputStream.write(buffer, 0, count)
                total += count
                val progressStatus = total.toFloat() / contentLength * 100
                // When progress is a rendezvous channel, as DownloadAudioCoroutine creates it,
                // this suspends until the collector receives the value, so each chunk waits for
                // the notification update.
                if (contentLength > 0) progress?.send(progressStatus.toInt())
            }

            // Closing here and again in the caller's finally block does no harm, since a second
            // close returns false without throwing.
            progress?.close()
            outputStream.flush()
            outputStream.close()
            reader.close()
            urlConnection.disconnect()
            return "done"
        } catch (mue: MalformedURLException) {
            file.delete()
            "failed"
        } catch (ioe: IOException) {
            file.delete()
            "failed"
        } catch (e: Exception) {
            "failed"
        }
    }

    suspend fun getDownloadResultToMediaStore(
        file: File,
        audioUrl: String,
        context: Context
    ): String {
        val audioName = file.name
        // The entry is named after the file and placed under the audio directory. The returned URI
        // string is used both for writing and for clearing the pending flag.
        val uriStr = MediaStoreHelper.insertMediaEntry(
                context, audioName, AudioStorage.getAudioDirectoryPath()
        )
        // With no MediaStore entry nothing can be downloaded.
        if (uriStr.isEmpty()) return "failed"
        return try {
            val url = URL(audioUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            val outputStream: OutputStream
            val reader: InputStream
            var total: Long = 0
            val buffer = ByteArray(1024)
            var count: Int = 0
            reader = BufferedInputStream(urlConnection.inputStream)
            val contentLength = urlConnection.contentLength

            outputStream = MediaStoreHelper.openOutputStream(context, uriStr)
            while (reader.read(buffer).also { count = it } > 0) {
                outputStream.write(buffer, 0, count)
                total += count
                val progressStatus = total.toFloat() / contentLength * 100
                if (contentLength > 0) progress?.send(progressStatus.toInt())
            }

            progress?.close()
            outputStream.flush()
            outputStream.close()
            reader.close()
            urlConnection.disconnect()
            // The pending flag is cleared only after every chunk is written and the streams are
            // closed.
            MediaStoreHelper.clearPendingFlag(context, uriStr)
            return "done"
        } catch (mue: MalformedURLException) {
            file.delete()
            "failed"
        } catch (ioe: IOException) {
            file.delete()
            "failed"
        } catch (e: Exception) {
            "failed"
        }
    }
}
