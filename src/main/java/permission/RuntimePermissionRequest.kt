/*
 * Filters the listed permissions down to those this SDK asks for and that are not yet held. Only
 * when some remain does it add a RequestFragment to the activity to ask for them. The fragment
 * carries the request and the listener, receives the system's answer, removes itself and then
 * calls onAccepted or onDenied.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for the runtime permissions in [permissions] and tells the listener the outcome. Permissions
 * that the running Android version does not ask for count as granted.
 */
class RuntimePermissionRequest(private val activity: FragmentActivity?) {
    val permissions: MutableList<String> = ArrayList()

    fun ask(listener: PermissionListener) {
        // With no activity nothing is asked and the listener is never called.
        val activity = activity ?: return
        val missing = permissions.filter {
            isAsked(it) && ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            // The listener gets the whole list, including permissions this SDK does not ask for.
            listener.onAccepted(this, permissions)
            return
        }
        val fragment = RequestFragment()
        fragment.request = this
        fragment.listener = listener
        // Committed now so that the fragment is attached before requestPermissions runs on it.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    /**
     * For example, on SDK 30 WRITE_EXTERNAL_STORAGE is skipped but READ_EXTERNAL_STORAGE is asked;
     * from 33 the read permission is skipped and POST_NOTIFICATIONS is asked.
     */
    private fun isAsked(permission: String) = when (permission) {
        Manifest.permission.POST_NOTIFICATIONS -> Build.VERSION.SDK_INT >= 33
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT < 30
        Manifest.permission.READ_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT < 33
        else -> true
    }

    /**
     * Headless fragment that receives the permission result and removes itself.
     */
    class RequestFragment : Fragment() {
        var request: RuntimePermissionRequest? = null
        var listener: PermissionListener? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // Empty arrays mean the request was interrupted: neither granted nor denied.
            val request = request ?: return
            if (permissions.isEmpty()) return
            // A permission with no matching grant result counts as denied.
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            if (denied.isEmpty()) {
                listener?.onAccepted(request, request.permissions)
            } else {
                // The forever-denied ones are the denied permissions for which the system would no
                // longer show a rationale.
                listener?.onDenied(request, denied, denied.filter { !shouldShowRequestPermissionRationale(it) })
            }
        }
    }

    companion object {
        private const val TAG = "RuntimePermissionRequest"
        private const val REQUEST_CODE = 7
    }
}
