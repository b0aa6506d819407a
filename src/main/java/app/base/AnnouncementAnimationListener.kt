/*
 * Finishes dismissing a featured announcement once its animation ends. The announcement id is
 * saved under "featured_announcements_id" in AppPreferences, and the activity's announcement
 * layout is hidden.
 */
package app.base

import android.view.View
import android.view.animation.Animation
import app.ui.AppPreferences
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.notification.model.Announcement

internal class AnnouncementAnimationListener(
    private val activity: MainActivity,
    private val announcement: Announcement
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        //Saving Last Seen id
        val id = announcement.id
        // If AppPreferences.prefs is null nothing is stored, but the layout below is still hidden.
        AppPreferences.prefs?.edit()?.putInt("featured_announcements_id", id)?.apply()
        //hiding the announcement layout
        activity.featuredAnnouncementLayout.setVisibility(View.GONE)
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
