/*
 * Reacts to a folder checkbox being toggled for one dua detail. Unchecking removes the detail and
 * saves at once on the calling thread, while checking goes through addBookmark, which saves in the
 * background. For a non-empty pin folder (type 2) it also shows a snackbar whose undo re-adds the
 * item that was first before the change. Every branch ends by calling the listener.
 */
package app.bookmark

import analytics.Analytics
import android.content.Context
import android.graphics.Color
import android.widget.CompoundButton
import com.google.android.material.snackbar.Snackbar
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslimbn.R
import androidx.recyclerview.widget.RecyclerView

class FolderCheckListener(
    private val folder: Folder, private val item: DuaDetail, private val context: Context,
    private val recyclerView: RecyclerView, private val listener: FavouriteListener
) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isChecked) {
            folder.remove(item)
            Analytics.logEvent(
                "bookmark_removed",
                when (folder.type) {
                    2 -> "Pin"
                    0 -> "Last Read"
                    else -> "Collection"
                }
            )
            App.app.bookmarks.save(context)
        } else if (folder.type == 2 && folder.isNotEmpty()) {
            // This is read before addBookmark so the undo refers to the item held before the new
            // one goes in.
            val oldItem = folder[0]
            addBookmark(context, item, folder)
            val message = TextColorizer.colorize(Color.WHITE, context.getString(R.string.bookmark_replace))
            val snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_SHORT)
            snackbar.setActionTextColor(Color.WHITE)
            snackbar.setAction(
                context.getString(R.string.action_undo),
                UndoBookmarkListener(context, oldItem, folder, listener)
            )
            snackbar.show()
        } else {
            addBookmark(context, item, folder)
        }
        listener.onChanged()
    }

}
