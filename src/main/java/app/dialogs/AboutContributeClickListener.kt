/*
 * Click handler for about-screen views that logs an analytics event and opens the website string
 * resource with whatever app handles the link.
 */
package app.dialogs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import analytics.Analytics
import com.veltenia.hisnulmuslimbn.R

class AboutContributeClickListener(private val context: Context, private val type: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Type 0 logs the about event with its label, and any other type logs the contribute
        // event; both branches open the same website.
        when (type) {
            0 -> {
                Analytics.logEvent("about_gtaf_clicked", "About app")
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.website))))
            }
            else -> {
                Analytics.logEvent("contribute_clicked")
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.website))))
            }
        }
    }
}
