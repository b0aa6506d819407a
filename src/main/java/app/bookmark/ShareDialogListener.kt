/*
 * Handles a selection in the share dialog, where item 0 shares the dua as an image and item 1
 * shares the given text. Any other index does nothing.
 */
package app.bookmark

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import analytics.Analytics
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslimbn.R
import permission.PermissionHelper

class ShareDialogListener(
    private val context: Context,
    private val duaNumber: String,
    private val dua: DuaDetail,
    private val content: String,
    private val view: View
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            // PermissionShareCallback starts the image task only once the request is accepted, so
            // rendering and saving wait for that result.
            0 ->  // Share image.
                PermissionHelper.request(context, "Image").ask(
                    PermissionShareCallback(
                        context,
                        view,
                        dua,
                        duaNumber
                    )
                )
            // Sharing text needs no permission; the dua's global id becomes the subject and the
            // content the body, sent to any app accepting text through a chooser.
            1 -> {
                // Share text.
                Analytics.logShare(duaNumber, "Text")
                val duaId = "" + dua.duaglobalid
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, duaId)
                sendIntent.putExtra(Intent.EXTRA_TEXT, content)
                sendIntent.type = "text/*"
                context.startActivity(
                    Intent.createChooser(
                        sendIntent,
                        context.getString(R.string.share_dua)
                    )
                )
            }
        }
    }
}
