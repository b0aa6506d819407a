/*
 * Click handler that dismisses the given dialog; the type picks a branch, but every branch only
 * dismisses.
 */
package app.dialogs

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissClickListener(private val type: Int, private val dialog: AlertDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
