/*
 * On a long press, builds the folder editor dialog preset with the folder's values, and hands
 * itself to FolderSaveListener as the FolderListener. When a folder comes back through
 * onFolderSelected, its name, type and colour are copied into the edited folder, the row is
 * redrawn and the whole bookmark list is saved.
 */
package bookmark

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import app.bookmark.FolderListener
import app.bookmark.FolderSaveListener
import app.bookmark.IconSelectListener
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslimbn.R
import info.hoang8f.android.segmented.SegmentedGroup

/**
 * A long press on a folder row opens the folder editor with its name, type and colour; saving
 * copies them into the folder.
 */
class EditFolderLongClickListener(
    private val adapter: BookmarkAdapter,
    private val folder: Folder,
    private val holder: FolderViewHolder
) : View.OnLongClickListener, FolderListener {
    override fun onLongClick(view: View): Boolean {
        val dialogView = LayoutInflater.from(adapter.context).inflate(R.layout.bookmark_folder_editor, null)
        val typeGroup = dialogView.findViewById<SegmentedGroup>(R.id.sgFolderType)
        // Type 2 checks the single option; every other type checks the multiple option.
        typeGroup.check(if (folder.type == 2) R.id.rbFolderSingle else R.id.rbFolderMultiple)
        val folderName = dialogView.findViewById<TextView>(R.id.tvFolderName)
        folderName.text = folder.name
        val iconHolder = dialogView.findViewById<LinearLayout>(R.id.llIconHolder)
        // colorType is used as a child index, so it must lie within 0 to childCount - 1, or
        // getChildAt returns null and the cast throws.
        val selected = iconHolder.getChildAt(folder.colorType) as AppCompatImageView
        selected.setImageResource(R.drawable.ic_check)
        // The check mark and the "icon" tag both mark the current colour in the holder.
        selected.tag = "icon"
        for (index in 0 until iconHolder.childCount) {
            // Each colour child gets a colour-mode IconSelectListener so that a tap can move the
            // selection.
            iconHolder.getChildAt(index).setOnClickListener(IconSelectListener(iconHolder, IconSelectListener.MODE_COLOR))
        }
        // One FolderSaveListener handles both Save and Cancel, reading the name field, the icon
        // holder and the type group.
        val saveListener = FolderSaveListener(folderName, this, iconHolder, typeGroup)
        AlertDialog.Builder(adapter.context)
            .setTitle(R.string.edit_folder_title)
            .setView(dialogView)
            .setPositiveButton(R.string.save, saveListener)
            .setNeutralButton(R.string.cancel, saveListener)
            .show()
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    override fun onFolderSelected(folder: Folder) {
        // Copying fields instead of swapping objects keeps the adapter's existing entry and its
        // items.
        this.folder.name = folder.name
        this.folder.type = folder.type
        this.folder.colorType = folder.colorType
        adapter.notifyItemChanged(holder.adapterPosition)
        // The whole folder list is written to preferences, not just this folder.
        App.app.bookmarks.save(adapter.context)
    }

    /**
     * Cancelling leaves the folder as it was.
     */
    override fun onCancel() {
    }
}
