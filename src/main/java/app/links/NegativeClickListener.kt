/*
 * Dismisses the dialog whichever button was pressed.
 */
package app.links

import android.content.DialogInterface

class NegativeClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
