/*
 * Click handler whose action code picks a behaviour and sets the type that target must have: 0
 * needs a Context, 1 a Dialog, 2 a GetNotifiedDialog, and any other code a MainActivity. A target
 * of the wrong type makes the cast throw a ClassCastException on click.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.base.GetNotifiedDialog
import app.base.NotificationPermissionCallback
import permission.RuntimePermissionRequest
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslimbn.R
import java.util.Arrays

class MultiActionClickListener(private val action: Int, private val target: Any?): View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> (target as Context).apply {
                // Opens the store page named by the app_playstore_link string resource.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_playstore_link))))
            }

            1 -> (target as Dialog).apply {
                dismiss()
            }

            2 -> (target as GetNotifiedDialog).apply {
                // The permission is named by its string, then asked for through
                // RuntimePermissionRequest on the dialog's activity.
                val notificationPermissions = arrayOf("android.permission.POST_NOTIFICATIONS")
                val activity = requireActivity()
                val noPermissions = arrayOf<String>()
                val permissionRequest = RuntimePermissionRequest(activity)
                // The requested permission list is first reset to empty, then replaced by the notification permission
                val emptyList = Arrays.asList(*noPermissions)
                val requested = permissionRequest.permissions
                if (emptyList != null) {
                    requested.clear()
                    requested.addAll(emptyList)
                }
                val permissionList = Arrays.asList(*notificationPermissions)
                if (permissionList != null) {
                    requested.clear()
                    requested.addAll(permissionList)
                }
                // The result goes to NotificationPermissionCallback, and the notify dialog is
                // closed straight after asking, with both flags false, without waiting for that
                // result.
                permissionRequest.ask(NotificationPermissionCallback())
                (activity as MainActivity).dismissNotifyDialog(false, false)
            }
            else -> (target as MainActivity).apply {
                // Any action code other than 0, 1 or 2 is handled as a back press on the main
                // activity.
                onBackPressed()
            }
        }
    }
}
