/*
 * Runs a click handler chosen by an action code on a target object; any code other than 2 does
 * nothing.
 */
package app.handlers

import android.view.View
import app.base.GetNotifiedDialog
import com.veltenia.hisnulmuslim.main.MainActivity

/**
 * action 2: the get-notified dialog's cancel button, which closes it without asking again.
 */
class DispatchClickListener(private val action: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            // The target must be a GetNotifiedDialog hosted by MainActivity, or the casts throw.
            2 -> ((target as GetNotifiedDialog).requireActivity() as MainActivity).dismissNotifyDialog(true, false)
        }
    }
}
