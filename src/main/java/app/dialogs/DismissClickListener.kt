package app.dialogs

import android.view.View
import androidx.appcompat.app.d

class DismissClickListener(private val dialog: d, private val type: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        // type has no effect here; every value dismisses the dialog.
        when (type) {
            0 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
