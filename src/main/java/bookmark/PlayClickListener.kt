/*
 * One click handler serves three kinds of rows, picked by type. onClick casts owner and item to
 * the pair that type expects and calls into the owner, so a wrong pairing throws
 * ClassCastException when the row is tapped, not when the listener is built. A type outside 0 to 2
 * makes the click do nothing.
 */
package bookmark

import android.content.Intent
import android.view.View
import app.base.DuaListAdapter
import app.model.DuaChild
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.notification.FeaturedAnnouncementDetailsActivity
import com.veltenia.hisnulmuslim.notification.model.Announcement

/**
 * type 0: plays a bookmark folder from its first dua (owner the adapter, item the folder);
 * type 1: opens the only dua of a chapter (owner the list adapter, item the dua);
 * type 2: opens an announcement's details (owner the main screen, item the announcement).
 */
class PlayClickListener(private val owner: Any, private val type: Int, private val item: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val folder = item as Folder
                (owner as BookmarkAdapter).openFolder(folder, true, folder[0].duaglobalid)
            }
            1 -> {
                val dua = item as DuaChild
                (owner as DuaListAdapter).openViewer(dua.id, dua.title)
            }
            2 -> {
                val activity = owner as MainActivity
                // Announcement is Parcelable, so the whole object travels in the intent under
                // KEY_ANNOUNCEMENT and is rebuilt on the other side through Announcement.CREATOR.
                activity.startActivity(
                    Intent(activity, FeaturedAnnouncementDetailsActivity::class.java)
                        .putExtra("KEY_ANNOUNCEMENT", item as Announcement)
                )
            }
        }
    }
}
