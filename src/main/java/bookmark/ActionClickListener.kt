/*
 * Runs a click handler chosen by a type code and casts owner and item to the types that code
 * expects. A mismatched pair throws ClassCastException, and an unknown code does nothing.
 */
package bookmark

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import app.base.AnnouncementAnimationListener
import app.bookmark.appendUtmParameters
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.notification.model.Announcement

/**
 * type 0: expands or collapses a bookmark folder (owner the adapter, item the folder);
 * type 1: closes the featured-announcement banner (owner the main screen, item the announcement);
 * type 2: opens an announcement's action link (owner the announcement, item the activity).
 */
class ActionClickListener(private val owner: Any, private val type: Int, private val item: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            // The adapter decides whether the folder opens or closes from its current state.
            0 -> (owner as BookmarkAdapter).toggleGroup(item as Folder)
            1 -> {
                val activity = owner as MainActivity
                val animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right)
                // Only the banner's slide-out animation starts here; the animation carries an
                // AnnouncementAnimationListener holding the activity and the announcement.
                animation.setAnimationListener(AnnouncementAnimationListener(activity, item as Announcement))
                activity.featuredAnnouncementLayout.startAnimation(animation)
            }
            2 -> {
                val announcement = owner as Announcement
                // The action URL must not be null or the !! throws; it gets UTM parameters built
                // from the label, the title and "cta", and the resulting Uri is opened with an
                // ACTION_VIEW intent.
                val link = appendUtmParameters(announcement.action.url!!, announcement.action.label, announcement.title, "cta")
                (item as Activity).startActivity(Intent(Intent.ACTION_VIEW, link.build()))
            }
        }
    }
}
