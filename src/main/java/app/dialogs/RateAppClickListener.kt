/*
 * Rate button of the rating dialog: it stores 1 under show_rating_dialog, closes the dialog and
 * opens the rate_page link.
 */
package app.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import com.veltenia.hisnulmuslimbn.R

class RateAppClickListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The same key is set to 2 by ShareRateDialogListener and 3 by RemindLaterClickListener;
        // apply writes it in the background.
        prefs.edit().putInt("show_rating_dialog", 1).apply()

        val rateIntent = Intent(Intent.ACTION_VIEW)
        rateIntent.data = Uri.parse(context.resources.getString(R.string.rate_page))

        dialogInterface!!.dismiss()
        context.startActivity(rateIntent)
    }
}
