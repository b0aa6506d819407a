/*
 * Reacts to the result of the permission request made for sharing a dua as an image. When the
 * request is granted, it logs the share and starts DuaImageTask. When it is denied, it passes the
 * permanently denied permissions to PermissionHelper.
 */
package app.bookmark

import android.content.Context
import android.view.View

import analytics.Analytics
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import permission.PermissionListener
import permission.PermissionHelper
import permission.RuntimePermissionRequest

class PermissionShareCallback(private val context: Context,
                              private val view: View,
                              private val dua: DuaDetail,
                              private val duaNumber: String): PermissionListener {
    override fun onAccepted(runtimePermission: RuntimePermissionRequest, accepted: List<String>) {
        Analytics.logShare(duaNumber, "Image")
        // The global id becomes the JPEG file name in DuaImageTask.
        val duaGlobalId = "" + dua.duaglobalid
        DuaImageTask(view).execute(duaGlobalId)
    }

    override fun onDenied(runtimePermission: RuntimePermissionRequest, denied: List<String>, foreverDenied: List<String>) {
        PermissionHelper.handleForeverDenied(runtimePermission, foreverDenied, context)
    }
}
