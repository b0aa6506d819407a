/*
 * Receives the Play Core AppUpdateInfo result and, when allowed, starts the immediate update flow
 * on MainActivity's appUpdateManager. The outcome is reported back to the activity under
 * MainActivity.UPDATE_REQUEST_CODE.
 */
package app.base

import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.veltenia.hisnulmuslim.main.MainActivity

internal class AppUpdateResultHandler(private val activity: MainActivity) :
    (AppUpdateInfo) -> Unit {
    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        // Acts only when an update is available and an immediate update is allowed. A failed intent send is just
        // printed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    // The activity is passed as the Activity argument because it both hosts the
                    // update flow and receives its result.
                    activity.appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.IMMEDIATE,
                        activity, MainActivity.UPDATE_REQUEST_CODE
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
