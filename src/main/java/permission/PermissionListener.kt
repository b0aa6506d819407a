/*
 * Receives the outcome of RuntimePermissionRequest.ask: either every permission accepted, or the
 * denied ones.
 */
package permission

interface PermissionListener {
    fun onAccepted(runtimePermission: RuntimePermissionRequest, accepted: List<String>)

    fun onDenied(runtimePermission: RuntimePermissionRequest, denied: List<String>, foreverDenied: List<String>)
}
