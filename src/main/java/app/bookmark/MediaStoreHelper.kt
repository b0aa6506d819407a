/*
 * Wraps MediaStore writes so a file can be created as a pending entry, written through a stream,
 * then published. insertMediaEntry creates the entry and returns its content URI as a string.
 * openOutputStream opens that URI, or a plain file path, for writing. clearPendingFlag then makes
 * the entry visible, so callers use the three in that order. The collection URIs are chosen once
 * by SDK level; the download and image ones are Uri.EMPTY before Android Q.
 */
package app.bookmark

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.net.toUri

import java.io.FileOutputStream
import java.io.OutputStream

import timber.log.Timber

object MediaStoreHelper {
    val audioContentUri: Uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }
    val downloadContentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        Uri.EMPTY
    }
    val imageContentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        Uri.EMPTY
    }

    fun insertMediaEntry(
        applicationContext: Context,
        displayName: String?,
        directory: String
    ): String {
        var path = ""
        try {
            // The MIME type is fixed, so the chain below always selects the audio collection.
            val mimeType = "audio/mp3"
            // For example, /storage/emulated/0/Music/Dua becomes Music/Dua, while a path without
            // that prefix is passed through unchanged.
            val relativeLocation = directory.removePrefix("/storage/emulated/0/")
            var collection: Uri = Uri.EMPTY
            if (mimeType == "application/doc") collection = downloadContentUri else if (mimeType == "image/png") collection =
                imageContentUri else if (mimeType == "audio/mp3") collection = audioContentUri
            val resolver = applicationContext.contentResolver
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // A pending entry stays hidden from other apps until clearPendingFlag sets this back
            // to 0.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
            // A null insert result throws here and is caught below, so the method then returns an
            // empty string.
            val insert = resolver.insert(collection, contentValues)!!
            path = insert.toString()
        } catch (e: NullPointerException) {
            Timber.e(e)
        }
        return path
    }

    // Zip files, and all files before Android Q, are written straight to the path.
    fun openOutputStream(
        applicationContext: Context,
        path: String?
    ): OutputStream {
        // In the first branch the path is read as a file path; otherwise it is parsed as a content
        // URI string, such as the one insertMediaEntry returns.
        return if (path?.endsWith(".zip") == true || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            FileOutputStream(path)
        } else applicationContext.contentResolver.openOutputStream(Uri.parse(path), "rw")!!
    }

    // Zip files are never marked pending, so there is nothing to clear for them.
    fun clearPendingFlag(
        applicationContext: Context,
        uri: String
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !uri.endsWith(".zip")) {
            val contentValues = ContentValues()
            // Show the file to the user and all other apps as well.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            // The update targets the single entry by its URI, with no selection.
            applicationContext.contentResolver.update(uri.toUri(), contentValues, null, null)
        }
    }
}
