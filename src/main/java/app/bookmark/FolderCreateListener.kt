/*
 * Handles the confirm button of the create-folder dialog. With a non-empty name it builds a
 * folder, registers it, bookmarks the detail into it, logs a folder_created event and notifies the
 * listener. An empty name does nothing.
 */
package app.bookmark

import analytics.Analytics
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder
import info.hoang8f.android.segmented.SegmentedGroup
import com.veltenia.hisnulmuslimbn.R

class FolderCreateListener(
    private val folderName: TextView,
    private val typeGroup: SegmentedGroup,
    private val iconHolder: LinearLayout,
    private val context: Context,
    private val item: DuaDetail,
    private val listener: FavouriteListener
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (folderName.text.isNotEmpty()) {
            // Folder type: 2 = pin, 1 = collection
            val folder = Folder(
                folderName.text.toString(),
                if (typeGroup.checkedRadioButtonId == R.id.rbFolderSingle) 2 else 1,
                iconHolder.indexOfChild(iconHolder.findViewWithTag("icon"))
            )
            // The folder is added to the bookmark set before addBookmark, so the background save
            // that addBookmark starts includes the new folder.
            App.app.bookmarks.add(folder)
            addBookmark(context, item, folder)
            // The label is taken from the radio button again rather than from folder.type. Pin
            // matches type 2 and Collection matches type 1.
            val folderType = if (typeGroup.checkedRadioButtonId == R.id.rbFolderSingle) "Pin" else "Collection"
            val colour = folder.colorType.toString()
            val bundle = Bundle()
            bundle.putString("folder_type", folderType)
            bundle.putString("colour", colour)
            FirebaseAnalytics.getInstance(Analytics.context()).logEvent("folder_created", bundle)
            listener.onChanged()
        }
    }

}
