/*
 * Handles a tap in a dialog of dua links by logging the chosen link, then opening the matching
 * content entry.
 */
package app.reader

import android.content.DialogInterface
import app.events.DuaEvents
import com.veltenia.hisnulmuslim.ResourceArrays
import com.veltenia.hisnulmuslim.viewer.DuaViewerFragment.DuaAdapter

class DuaLinkClickListener(
    private val duaNo: String,
    private val links: Array<CharSequence>,
    private val viewer: DuaAdapter,
    private val data: Array<IntArray>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which indexes both links and data, so they must line up; a bad index or null context is
        // caught and printed.
        try {
            DuaEvents.linkSelected(duaNo, links[which].toString())
            ResourceArrays.IntentLauncher.openContent(viewer.context!!, data[which])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
