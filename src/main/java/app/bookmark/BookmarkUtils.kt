package app.bookmark

import analytics.Analytics
import android.content.Context
import android.widget.Toast
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslimbn.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Adds detail to folder on the caller's thread and saves all bookmarks inside a coroutine.
 */
fun addBookmark(context: Context, detail: DuaDetail, folder: Folder) {
    folder.add(detail)
    // Saving runs in the background; the toast below does not wait for it
    GlobalScope.launch {
        App.app.bookmarks.save(context)
        val folderType = when (folder.type) {
            2 -> "Pin"
            0 -> "Last Read"
            else -> "Collection"
        }
        Analytics.logEvent("bookmark_added", folderType)
    }
    // Last Read (type 0) is updated silently. Other folders show a toast, even before the save
    // finishes.
    if (folder.type != 0) {
        Toast.makeText(
            context,
            context.getString(R.string.bookmark_added_to, "", folder.name), Toast.LENGTH_SHORT
        ).show()
    }
}
