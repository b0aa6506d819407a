package app.base

import android.content.IntentSender
import com.veltenia.hisnulmuslim.main.MainActivity

internal class AppUpdateResultHandler(private val activity: MainActivity) :
    (v5.a_2) -> Unit {
    override fun invoke(appUpdateInfo: v5.a_2) {
        // Acts only when a is 2 and the check below is non-null. A failed intent send is just
        // printed.
        if (appUpdateInfo.a == 2) {
            if (appUpdateInfo.a(v5.c_2.c()) != null) {
                try {
                    activity.appUpdateManager.a(
                        appUpdateInfo,
                        activity
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
