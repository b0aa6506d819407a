/*
 * Chooses, by job type and SDK level, which runtime permissions a RuntimePermissionRequest should
 * ask for, and opens the app's settings screen when some were denied for good. Callers build the
 * request here, call ask on it, and may pass the forever-denied list from onDenied back to
 * handleForeverDenied.
 */
package permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

object PermissionHelper {
    /**
     * The permissions a job needs on this Android version: "Audio" to download and play dua audio
     * with its notification, "Image" to save a shared image.
     */
    fun request(context: Context, type: String): RuntimePermissionRequest {
        // A context that is not a FragmentActivity leaves the activity null, and ask then returns
        // without calling the listener.
        val request = RuntimePermissionRequest(context as? FragmentActivity)
        request.permissions += when {
            // Cases are tried in order: an Image job below SDK 30, or any type other than Audio
            // and Image, falls through to the read and write storage pair.
            type == "Audio" && Build.VERSION.SDK_INT >= 33 ->
                listOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO)
            type == "Audio" && Build.VERSION.SDK_INT >= 30 -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            type == "Image" && Build.VERSION.SDK_INT >= 30 -> listOf()
            else -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return request
    }

    /**
     * Permissions denied for good can only be granted in the app's system settings, so those are
     * opened.
     */
    fun handleForeverDenied(request: RuntimePermissionRequest, foreverDenied: List<String>, context: Context?) {
        if (foreverDenied.isEmpty() || context == null) return
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
    }
}
