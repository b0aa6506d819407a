package app.dialogs

import android.content.Context
import android.content.DialogInterface
import android.preference.PreferenceManager

/**
 * Remind-later button: it stores 3 under show_rating_dialog and closes the dialog, and a null
 * dialog interface makes the dismiss throw.
 */
class RemindLaterClickListener(private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putInt("show_rating_dialog", 3).apply()
        dialogInterface!!.dismiss()
    }
}
