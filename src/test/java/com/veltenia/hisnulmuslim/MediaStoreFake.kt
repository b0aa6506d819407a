/*
 * Backs each inserted entry with a File and opens that file by the id appended to the uri that
 * insert returned, so code writing through a MediaStore uri produces a real file on disk. Ids are
 * 1-based positions in files. The other operations return fixed values only.
 */
package com.veltenia.hisnulmuslim

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * The device's MediaStore, which Robolectric lacks: an inserted entry is the file DISPLAY_NAME in
 * RELATIVE_PATH (under external storage unless absolute), written through the entry's uri.
 */
class MediaStoreFake : ContentProvider() {
    /**
     * An entry's id minus 1 is its index here. Entries are only ever appended, so ids stay stable.
     */
    private val files = ArrayList<File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val path = values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
        val folder = if (path.startsWith("/")) File(path) else File(Environment.getExternalStorageDirectory(), path)
        folder.mkdirs()
        files += File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The id is the new list size: the first insert returns id 1, the second id 2.
        return ContentUris.withAppendedId(uri, files.size.toLong())
    }

    /**
     * MODE_CREATE is added to whatever mode is asked for, so the first open creates the file. An
     * id that insert never returned has no entry, and the list lookup throws.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 1

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}
