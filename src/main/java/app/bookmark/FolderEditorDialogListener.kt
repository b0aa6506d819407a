/*
 * Turns a click in one dialog into a second, top-anchored dialog for creating a folder, then
 * dismisses the first. It inflates the editor layout, presets the collection type and the first
 * colour swatch, and wires every swatch to an IconSelectListener in colour mode. It hands the
 * views to a FolderCreateListener, which reads them when the positive button is pressed.
 */
package app.bookmark

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import info.hoang8f.android.segmented.SegmentedGroup
import com.veltenia.hisnulmuslimbn.R

class FolderEditorDialogListener(
    private val context: Context,
    private val item: DuaDetail,
    private val listener: FavouriteListener
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.bookmark_folder_editor, null)
        val typeGroup = dialogView.findViewById<SegmentedGroup>(R.id.sgFolderType)
        // Preselects the multiple option, which FolderCreateListener maps to type 1 (collection).
        typeGroup.check(R.id.rbFolderMultiple)
        val folderName = dialogView.findViewById<TextView>(R.id.tvFolderName)
        val iconHolder = dialogView.findViewById<LinearLayout>(R.id.llIconHolder)
        val firstIcon = iconHolder.getChildAt(0) as AppCompatImageView
        firstIcon.setImageResource(R.drawable.ic_check)
        // One child must carry the "icon" tag, because the colour-mode IconSelectListener casts
        // the tagged view without a null check, and FolderCreateListener passes its index into the
        // new Folder.
        iconHolder.getChildAt(0).tag = "icon"
        for (index in 0 until iconHolder.childCount) {
            iconHolder.getChildAt(index).setOnClickListener(
                IconSelectListener(
                    iconHolder,
                    IconSelectListener.MODE_COLOR
                )
            )
        }
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setCancelable(true)
        alertDialogBuilder.setTitle(context.getText(R.string.create_folder_title))
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setPositiveButton(
            R.string.create_add,
            FolderCreateListener(
                folderName,
                typeGroup,
                iconHolder,
                context,
                item,
                listener
            )
        )
        // Cancel has no listener, so the dialog just closes without creating anything.
        alertDialogBuilder.setNegativeButton(R.string.cancel, null)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.window!!.attributes.gravity = Gravity.TOP
        alertDialog.window!!.setWindowAnimations(R.style.TopSheetDialogAnimation)

        // The background is the AppTheme colorBackground attribute, falling back to transparent,
        // and the typed array is recycled right after reading it.
        val attribute =
            context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.colorBackground))
        val background = attribute.getColor(0, Color.TRANSPARENT)
        attribute.recycle()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(background))
        alertDialog.window!!
            .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Shows the keyboard so the name field can be typed into at once.
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        alertDialog.show()
        dialog.dismiss()
    }

}
