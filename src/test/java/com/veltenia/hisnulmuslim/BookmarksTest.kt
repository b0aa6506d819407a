/*
 * Robolectric tests of bookmark folders. They cover adding and removing a dua through the viewer's
 * dialog, creating and editing folders, the last-read list, and how each folder type adds. They
 * also cover the bookmarks screen's expanding, dragging, swiping, playing and persistence,
 * recycled row binding, and export and import. They act on the live App.app.bookmarks store
 * through real activities, dialogs and list rows, and wait with awaitThat where the store changes
 * later.
 */
package com.veltenia.hisnulmuslim

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Environment
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import bookmark.BookmarkChangeListener
import bookmark.BookmarkFragment
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.settings.SettingsActivity
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import info.hoang8f.android.segmented.SegmentedGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = App.app.bookmarks
    private fun ids(folder: Folder) = folder.items.map { it.duaglobalid }

    @Before
    fun start() {
        awaitAppStart()
        App.showWelcome = false
    }

    private fun viewer(id: Int): ViewerActivity {
        val activity = Robolectric.buildActivity(ViewerActivity::class.java, Intent(app, ViewerActivity::class.java).putExtra("idnum", id)).setup().get()
        idleMain()
        return activity
    }

    private fun star(activity: ViewerActivity) = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_favourite)

    /**
     * Taps the star item, which opens a dialog with one checkbox row per folder, and lays out its
     * list.
     */
    private fun bookmarkDialog(activity: ViewerActivity): RecyclerView {
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, star(activity))
        return laidOut(find(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    /**
     * Depth-first search for the first RecyclerView; it returns null when the tree has none.
     */
    private fun find(view: android.view.View): RecyclerView? = view as? RecyclerView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /**
     * The !! turns a missing list into an immediate failure.
     */
    private fun laidOut(list: RecyclerView?) = com.veltenia.hisnulmuslim.laidOut(list!!)

    private fun box(list: RecyclerView, position: Int) = row(list, position) as CheckBox

    @Test
    fun viewerBookmarksADuaIntoFoldersAndTintsTheIcon() {
        val activity = viewer(2)
        var list = bookmarkDialog(activity)
        assertEquals(listOf("Last read", "Default"), (0..1).map { box(list, it).text.toString() })
        // Checking a row adds the dua to that folder and tints the star in the theme's accent
        // colour; unchecking removes the dua again.
        box(list, 1).performClick()
        assertEquals(listOf(2), ids(store.folders[1]))
        assertEquals(app.getString(R.string.bookmark_added_to, "", "Default"), ShadowToast.getTextOfLatestToast())
        val star = star(activity).icon!!
        // The accent is read from AppTheme's colorAccent, and the icon must carry it as a SRC_IN
        // filter.
        val accent = activity.obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorAccent)).run { getColor(0, 0).also { recycle() } }
        assertEquals(PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_IN), star.colorFilter)
        box(list, 1).performClick()
        assertEquals(listOf<Int>(), ids(store.folders[1]))
        assertEquals(app.getString(R.string.duaremoved), ShadowToast.getTextOfLatestToast())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        // The dialog's positive button opened the folder editor for a new folder.
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        editor.findViewById<TextView>(R.id.tvFolderName)!!.text = "Pins"
        // Single type and the third icon are asserted below as type 2 and colorType 2.
        editor.findViewById<SegmentedGroup>(R.id.sgFolderType)!!.check(R.id.rbFolderSingle)
        editor.findViewById<LinearLayout>(R.id.llIconHolder)!!.getChildAt(2).performClick()
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        val pins = store.folders.last()
        assertEquals(listOf("Pins", 2, 2), listOf(pins.name, pins.type, pins.colorType))
        // The open dua lands in the new folder later, so it is awaited.
        awaitThat { ids(pins) == listOf(2) }
        assertTrue(store.isBookmarked(DuaDetail(2)))

        val other = viewer(5)
        list = bookmarkDialog(other)
        // Row 2 is Pins; checking it for dua 5 replaces dua 2, since a type 2 folder holds one
        // dua.
        box(list, 2).performClick()
        awaitThat { ids(pins) == listOf(5) }
        idleMain()
        // The snackbar shows inside the dialog's window, and its undo puts dua 2 back.
        val undo = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals(app.getString(R.string.action_undo), undo.text.toString())
        undo.performClick()
        awaitThat { ids(pins) == listOf(2) }
        assertEquals(listOf(2), ids(pins))
    }

    @Test
    fun lastReadKeepsTheThreeNewestDuas() {
        // Opening duas 1 to 4 fills Last read newest first and keeps three; Last read does not
        // count as a bookmark.
        for (id in 1..4) viewer(id)
        awaitThat { ids(store.folders[0]) == listOf(4, 3, 2) }
        assertEquals(listOf(4, 3, 2), ids(store.folders[0]))
        assertFalse(store.isBookmarked(DuaDetail(4)))
    }

    @Test
    fun folderTypesAddTheirOwnWay() {
        val lastRead = Folder("l", 0)
        val pin = Folder("p", 2)
        val collection = Folder("c", 1)
        // Adding 1, 2, 1, 3, 4: Last read goes [1], then [2, 1], is unchanged by the repeat, then
        // becomes [3, 2, 1] and [4, 3, 2]. A pin keeps only the latest, 4. A collection moves the
        // repeated 1 to the end, giving [2, 1], then appends 3 and 4.
        for (id in listOf(1, 2, 1, 3, 4)) {
            for (folder in listOf(lastRead, pin, collection)) folder.add(DuaDetail(id))
        }
        assertEquals(listOf(4, 3, 2), ids(lastRead))
        assertEquals(listOf(4), ids(pin))
        assertEquals(listOf(2, 1, 3, 4), ids(collection))
    }

    /**
     * Puts duas 1, 2 and 3 into Default and dua 5 into a new type 2 Pins folder, then opens the
     * bookmarks fragment and lays out its list.
     */
    private fun bookmarksScreen(): Pair<org.robolectric.android.controller.ActivityController<MainActivity>, RecyclerView> {
        store.folders[1].add(DuaDetail(1))
        store.folders[1].add(DuaDetail(2))
        store.folders[1].add(DuaDetail(3))
        store.folders.add(Folder("Pins", 2, 3).apply { add(DuaDetail(5)) })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(controller.get()).clickMenuItem(R.id.action_bookmarks)
        idleMain()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.frame) as BookmarkFragment
        return controller to laidOut(fragment.requireView() as RecyclerView)
    }

    /**
     * One title:count entry per row that has a count view, which only the header rows have.
     */
    private fun headers(list: RecyclerView) = (0 until list.adapter!!.itemCount).mapNotNull { row(list, it).findViewById<TextView>(R.id.tvCount)?.let { count -> row(list, it).findViewById<TextView>(R.id.tvTitle).text.toString() + ":" + count.text } }

    @Test
    fun bookmarksScreenListsExpandsReordersRemovesEditsPlaysAndOpens() {
        val (controller, list) = bookmarksScreen()
        val activity = controller.get()
        // Seven rows: three folder headers, Default's three duas and the one dua in Pins.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals(listOf("Last read:0", "Default:3", "Pins:1"), headers(list))
        assertEquals(android.view.View.INVISIBLE, row(list, 0).findViewById<TextView>(R.id.tvCount).visibility)
        // Collapsing Default hides its three rows, going from 7 to 4; tapping the header shows
        // them again.
        row(list, 1).findViewById<android.view.View>(R.id.ivExpand).performClick()
        assertEquals(4, list.adapter!!.itemCount)
        row(list, 1).performClick()
        assertEquals(7, list.adapter!!.itemCount)

        val drag = BookmarkChangeListener(list.adapter as bookmark.BookmarkAdapter)
        // Rows 2 and 3 hold duas 1 and 2 of Default; moving one onto the other swaps them in the
        // store.
        drag.onMove(laidOut(list), list.findViewHolderForAdapterPosition(2)!!, list.findViewHolderForAdapterPosition(3)!!)
        assertEquals(listOf(2, 1, 3), ids(store.folders[1]))
        // Row 5 is the Pins header and row 4 is Default's last dua, so this moves Pins ahead of
        // Default.
        drag.onMove(laidOut(list), list.findViewHolderForAdapterPosition(5)!!, list.findViewHolderForAdapterPosition(4)!!)
        assertEquals(listOf("Last read", "Pins", "Default"), store.folders.map { it.name })

        laidOut(list)
        // After relayout, row 1 is the Pins header; its play button opens the viewer on dua 5 with
        // the folder's ids as the playlist.
        row(list, 1).findViewById<android.view.View>(R.id.ivPlay).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(listOf<Any?>(5, "5", true), listOf(play.getIntExtra("idnum", 0), play.getStringExtra("duaLists"), play.getBooleanExtra("play", false)))

        // A long press on a header opens the editor, filled with the folder's name.
        row(list, 1).performLongClick()
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Pins", editor.findViewById<TextView>(R.id.tvFolderName)!!.text.toString())
        editor.findViewById<TextView>(R.id.tvFolderName)!!.text = "Pinned"
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("Pinned", store.folders[1].name)

        row(list, 2).performClick()
        // The last row then holds dua 3, the end of Default.
        val rows = laidOut(list).adapter!!.itemCount
        row(list, rows - 1).performClick()
        assertEquals(3, shadowOf(activity).nextStartedActivity.getIntExtra("idnum", 0))
        // Swiping asks for confirmation; accepting removes dua 3 from Default, which is now
        // folders[2].
        drag.onSwiped(list.findViewHolderForAdapterPosition(rows - 1)!!, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals(listOf(2, 1), ids(store.folders[2]))
        // Pausing saves the store; emptying it and running onCreate again reloads the three
        // folders with their new order, name and contents.
        controller.pause()
        App.app.bookmarks.folders = ArrayList()
        App.app.onCreate()
        awaitThat { store.folders.size == 3 }
        assertEquals(listOf("Last read" to listOf(), "Pinned" to listOf(5), "Default" to listOf(2, 1)), store.folders.map { it.name to ids(it) })
    }

    @Test
    fun recycledFolderHeadersTakeTheirNewFoldersButtonsAndListeners() {
        // With Empty added before Pins, row 5 is the header for Empty and row 6 the header for
        // Pins.
        store.folders.add(Folder("Empty", 1, 2))
        val (controller, list) = bookmarksScreen()
        val adapter = list.adapter!!
        val (lastRead, default, pins) = listOf(0, 1, 6).map { list.findViewHolderForAdapterPosition(it)!! }
        // Rebinding Last read's holder to Default must show Default's expand and play buttons on
        // it.
        adapter.bindViewHolder(lastRead, 1)
        assertEquals(listOf(android.view.View.VISIBLE, android.view.View.VISIBLE),
            listOf(R.id.ivExpand, R.id.ivPlay).map { lastRead.itemView.findViewById<android.view.View>(it).visibility })
        adapter.bindViewHolder(default, 0)
        // Once rebound to Last read, the holder does not handle a long press.
        assertFalse(default.itemView.performLongClick())
        // Once rebound to the empty folder, the play button starts no activity.
        adapter.bindViewHolder(pins, 5)
        pins.itemView.findViewById<android.view.View>(R.id.ivPlay).performClick()
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun exportWritesJsonAndImportsMergeItOrRejectIt() {
        val activity = bookmarksScreen().first.get()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        shadowOf(activity).clickMenuItem(R.id.export)
        // Export writes one .qson file into Downloads, and its JSON includes the Pins folder.
        val exported = downloads.listFiles()!!.single { it.name.startsWith("dua_bookmarks ") && it.name.endsWith(".qson") }
        assertTrue(exported.readText().contains("\"Pins\""))

        val file = File(app.filesDir, "shared.qson")
        file.writeText("""[{"name":"Default","type":1,"duas":[{"duaglobalid":9,"chapterID":5,"duaID":2}]},{"name":"Travel","type":1,"duas":[{"duaglobalid":17,"chapterID":10,"duaID":2}]}]""")
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.frame) as BookmarkFragment
        // Importing merges a folder with a known name, adding dua 9 after 1, 2 and 3 in Default,
        // and appends an unknown folder, Travel.
        fragment.onActivityResult(3, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(app.getString(R.string.imported), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1, 2, 3, 9), ids(store.folders[1]))
        assertEquals(listOf(17), ids(store.folders.last()))

        file.writeText("[]")
        // A file opened through SettingsActivity that holds an empty array is rejected as invalid;
        // a file holding a folder is imported and added last.
        Robolectric.buildActivity(SettingsActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup()
        assertEquals(app.getString(R.string.file_content_invalid), ShadowToast.getTextOfLatestToast())
        file.writeText("""[{"name":"Shared","type":1,"duas":[{"duaglobalid":4,"chapterID":2,"duaID":2}]}]""")
        Robolectric.buildActivity(SettingsActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup()
        assertEquals(app.getString(R.string.imported), ShadowToast.getTextOfLatestToast())
        assertEquals("Shared", store.folders.last().name)
    }
}
