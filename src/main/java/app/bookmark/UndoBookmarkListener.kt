/*
 * Snackbar undo action that re-adds the remembered item through addBookmark, which saves in the
 * background and may show a toast, then notifies the listener.
 */
package app.bookmark

import android.content.Context
import android.view.View
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder

class UndoBookmarkListener(
    private val context:Context,
    private val oldItem: DuaDetail,
    private val folder: Folder,
    private val listener: FavouriteListener,
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        addBookmark(context, oldItem, folder)
        listener.onChanged()
    }

}
