/*
 * Shows or hides the activity's featured announcement banner for a nullable Announcement, and is
 * used as a function object. A non-null value fills in the title and wires the close icon and the
 * whole layout to listeners that carry the announcement. Null hides the layout.
 */
package app.base

import android.view.View
import bookmark.ActionClickListener
import bookmark.PlayClickListener
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.notification.model.Announcement

internal class AnnouncementHandler(private val activity: MainActivity) :
    (Announcement?) -> Unit {
    override fun invoke(announcement: Announcement?) {
        // Null only hides the banner; the old title and listeners are left as they were.
        if (announcement != null) {
            activity.featuredAnnouncementText.text = announcement.title
            activity.featuredAnnouncementCloseIcon.setOnClickListener(
                ActionClickListener(
                    activity, 1, announcement
                )
            )

            // displying the annoucement layout
            activity.featuredAnnouncementLayout.setVisibility(View.VISIBLE)

            activity.featuredAnnouncementLayout.setOnClickListener(
                PlayClickListener(
                    activity, 2, announcement
                )
            )
        } else {
            // Disappearing announcement layout
            activity.featuredAnnouncementLayout.setVisibility(View.GONE)
        }
    }
}
