/*
 * Callback for a folder editor that yields a built folder or a cancel.
 */
package app.bookmark

import com.veltenia.hisnulmuslim.favourite.Folder

interface FolderListener {
    fun onCancel()
    fun onFolderSelected(folder: Folder)
}
