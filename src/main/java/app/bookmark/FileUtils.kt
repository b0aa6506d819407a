/*
 * Writes a string as UTF-8 into a file in the public Downloads directory, replacing any file of
 * that name. It then asks the media scanner to index the file, and returns the file, or null when
 * writing throws an IOException.
 */
package app.bookmark

import android.media.MediaScannerConnection
import android.os.Environment
import com.veltenia.hisnulmuslim.App
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun saveToDownloads(content: String, filename: String): File? {
    val downloadsDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    val file = File(downloadsDir, filename)

    return try {
        val fos = FileOutputStream(file)
        fos.write(content.toByteArray())
        fos.flush()
        fos.close()

        MediaScannerConnection.scanFile(App.app, arrayOf(file.absolutePath), null, null)

        file
    } catch (e: IOException) {
        e.toString()
        null
    }
}
