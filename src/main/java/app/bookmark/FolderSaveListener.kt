/*
 * When the positive button is pressed with a non-empty name, builds a folder from the editor views
 * and passes it to the FolderListener without storing it. The neutral button calls onCancel, and
 * any other button or an empty name does nothing.
 */
package app.bookmark

import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.TextView
import com.veltenia.hisnulmuslim.favourite.Folder
import info.hoang8f.android.segmented.SegmentedGroup
import com.veltenia.hisnulmuslimbn.R

class FolderSaveListener(
    private val folderName: TextView,
    private val editListener: FolderListener,
    private val iconHolder: LinearLayout,
    private val typeGroup: SegmentedGroup
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (folderName.text.isNotEmpty()) {
                    // The type is 2 for the single option and 1 otherwise, and the third value is
                    // the index of the swatch tagged "icon".
                    val folder = Folder(
                        folderName.text.toString(),
                        if (typeGroup.checkedRadioButtonId == R.id.rbFolderSingle) 2 else 1,
                        iconHolder.indexOfChild(iconHolder.findViewWithTag("icon"))
                    )
                    editListener.onFolderSelected(folder)
                }
            }
            DialogInterface.BUTTON_NEUTRAL -> editListener.onCancel()
        }
    }

}
