/*
 * Dialog button that opens the URL for a 1-based position; position 1 opens urls[0], and which
 * button was clicked is ignored.
 */
package app.links

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.veltenia.hisnulmuslim.ResourceArrays

class LinkClickListener(private val context: Context, private val position: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        val url = ResourceArrays.urls[position - 1]
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(browserIntent)
    }
}
