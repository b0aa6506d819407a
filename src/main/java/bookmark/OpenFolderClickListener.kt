/*
 * Opens the dua's parent folder in the viewer, positioned at the clicked dua.
 */
package bookmark

import android.view.View
import com.veltenia.hisnulmuslim.data.models.DuaDetail

/**
 * Opens the viewer on the dua's folder, at the dua.
 */
class OpenFolderClickListener(
    private val adapter: BookmarkAdapter,
    private val parentPosition: Int,
    private val dua: DuaDetail
) : View.OnClickListener {
    override fun onClick(view: View) {
        // parentPosition was captured when the row was bound, so it must still index the same
        // folder in adapter.items when the click arrives.
        adapter.openFolder(adapter.items[parentPosition], false, dua.duaglobalid)
    }
}
