/*
 * Drives ViewerActivity under Robolectric with different intent extras, then checks which dua the
 * pager shows and how each page renders. It also covers the word-by-word mode and its tapped-word
 * tooltip, pinch zoom, copy and share, and the reference links. viewer builds the activity from
 * the extras and lets the main looper run. page then finds the created DuaViewerFragment for a
 * pager position and waits for its list adapter, and segment takes one row of that list. setting
 * must run before viewer, because a page reads AppPreferences when it binds.
 */
package com.veltenia.hisnulmuslim

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bookmark.ShareDialogListener
import app.model.BookRef
import app.model.CategoryInfo
import app.ui.AppPreferences
import app.widget.BilingualWordView
import com.veltenia.hisnulmuslim.viewer.DuaViewerFragment
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslim.widgets.FlowLayout
import com.veltenia.hisnulmuslimbn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import tooltip.Tooltip
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    /**
     * A getter rather than a stored value, so each use gets the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        awaitAppStart()
        // Set after app start and before any activity is built, so every viewer in every test sees
        // it false.
        App.showWelcome = false
    }

    private fun viewer(extras: Intent.() -> Unit): ViewerActivity {
        // setup() takes the activity through create, start and resume, so the pager and its first
        // pages exist when idleMain drains the work they post.
        val activity = Robolectric.buildActivity(ViewerActivity::class.java, Intent(app, ViewerActivity::class.java).apply(extras)).setup().get()
        idleMain()
        return activity
    }

    private fun pager(activity: ViewerActivity) = activity.findViewById<ViewPager>(R.id.viewPager)

    private fun page(activity: ViewerActivity, position: Int = pager(activity).currentItem): DuaViewerFragment {
        // Matches on the "position" argument rather than on list order. A position the pager has
        // not created yet makes first throw NoSuchElementException.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<DuaViewerFragment>().first { it.requireArguments().getInt("position") == position }
        // The adapter is attached after the fragment's view exists, so rows can only be read once
        // it is set.
        awaitThat { page.recyclerView!!.adapter != null }
        return page
    }

    private fun segment(page: DuaViewerFragment, index: Int = 0) = row(page.recyclerView!!, index)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)

    private fun setting(key: String, value: Boolean) {
        // commit writes synchronously, so the load that follows reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit()
        AppPreferences.load(app)
    }

    @Test
    fun pageShowsTheDuaAsTheSettingsSayAndPagesOn() {
        setting("Reference", false)
        // Dua id 2 opens at position 1 of 18 pages, and the search term marks exactly one
        // BackgroundColorSpan in the title.
        val activity = viewer { putExtra("idnum", 2).putExtra("Search", "morning") }
        assertEquals(18, pager(activity).adapter!!.count)
        assertEquals(1, pager(activity).currentItem)
        val page = page(activity)
        val title = page.requireView().findViewById<TextView>(R.id.tvDuaTitle).text as Spanned
        assertEquals("[১.২] Sample dua morning and evening when entering a new moment", title.toString())
        assertEquals(1, title.getSpans(0, title.length, BackgroundColorSpan::class.java).size)
        val row = segment(page)
        assertEquals(listOf("Sample opening 2.1", "تجريبي أول ثان ", "Sample translation of dua 2, part 1", "Sample closing 2.1"),
            listOf(R.id.tvTop, R.id.tvArabic, R.id.tvTranslation, R.id.tvBottom).map { text(row, it).text.toString() })
        val transliteration = text(row, R.id.tvTransliteration).text as Spanned
        assertEquals("sample transliteration 2", transliteration.toString())
        val underline = transliteration.getSpans(0, transliteration.length, UnderlineSpan::class.java).single()
        // The underline runs from offset 7 up to, but not including, 12, which covers "trans" in
        // "sample transliteration 2".
        assertEquals(7 to 12, transliteration.getSpanStart(underline) to transliteration.getSpanEnd(underline))
        assertEquals(View.GONE, text(row, R.id.tvReference).visibility)

        // Changing the page also changes currentDua: position 2 holds dua id 3.
        pager(activity).currentItem = 2
        assertEquals(3, activity.currentDua.duaglobalid)
        assertEquals("Sample opening 3.1", text(segment(page(activity)), R.id.tvTop).text.toString())
    }

    @Test
    fun viewerPagesTheCategoryTheBookTheListOrTheLinkedChapter() {
        // Each case yields the pair (current position, id of the dua shown).
        fun pages(extras: Intent.() -> Unit) = viewer(extras).let { activity -> pager(activity).currentItem to activity.currentDua.duaglobalid }
        assertEquals(1 to 11, pages { putExtra("idnum", 11).putExtra("viewType", 1).putExtra("CATEGORY", CategoryInfo("Family", 3, 0)) })
        assertEquals(2 to 18, pages { putExtra("idnum", 18).putExtra("viewType", 4).putExtra("book_id", BookRef(2, "")) })
        // With the list "12,7,3", child 2 lands on the second entry, dua 7, at position 1.
        assertEquals(1 to 7, pages { putExtra("viewType", 0).putExtra("duaLists", "12,7,3").putExtra("group", 4).putExtra("child", 2) })
        // With no idnum, group 6 child 1 opens at position 9 on dua 10. Subtracting 9 leaves 0 to
        // 10.
        assertEquals(0 to 10, pages { putExtra("group", 6).putExtra("child", 1) }.let { it.first - 9 to it.second })
        // The same category intent yields a pager of only 2 pages.
        assertEquals(2, pager(viewer { putExtra("idnum", 11).putExtra("viewType", 1).putExtra("CATEGORY", CategoryInfo("Family", 3, 0)) }).adapter!!.count)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun wordByWordShowsWordViewsAndATappedWordShowsItsMeaning() {
        setting("Wordbyword", true)
        var row = segment(page(viewer { putExtra("idnum", 2) }))
        val words = row.findViewById<FlowLayout>(R.id.flWordByWord)
        assertEquals(View.VISIBLE, words.visibility)
        assertEquals(View.GONE, text(row, R.id.tvArabic).visibility)
        // In word-by-word mode the Arabic line is hidden and the flow layout holds one
        // BilingualWordView per word, in text order.
        assertEquals(listOf("تجريبي", "أول", "ثان"), (0 until words.childCount).map { (words.getChildAt(it) as BilingualWordView).arabicWord.toString() })

        setting("Wordbyword", false)
        // A new viewer is needed because pages already bound keep the old setting.
        val activity = viewer { putExtra("idnum", 2) }
        row = segment(page(activity))
        val arabic = text(row, R.id.tvArabic)
        arabic.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        // Measured and laid out at 1000 px wide, so the TextView has a Layout to turn a character
        // offset into a point.
        arabic.layout(0, 0, 1000, arabic.measuredHeight)
        // One character past the start of the second word, so the tap falls inside it and not on
        // its edge.
        val offset = arabic.text.indexOf("أول") + 1
        val x = arabic.layout.getPrimaryHorizontal(offset) + arabic.totalPaddingLeft
        // Two pixels below the top of the first line, inside its height.
        val y = arabic.layout.getLineTop(0) + arabic.totalPaddingTop + 2f
        // A DOWN followed by an UP at the same point makes a tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            arabic.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        }
        // The tooltip is shown with a delay, so the clock is advanced before the decor view is
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        val decor = activity.window.decorView as ViewGroup
        val tip = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<Tooltip.TooltipView>().single()
        assertEquals("শব্দ 2", tip.text.toString())
        // 2100 ms later the tooltip has removed itself from the window, which leaves its parent
        // null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(null, tip.parent)
    }

    @Test
    fun pinchScalesSavesTheSizesAndRebindsTheOtherPages() {
        val activity = viewer { putExtra("idnum", 2) }
        val list = page(activity).recyclerView!!
        // A neighbouring page, read before the pinch to show later that pinching rebinds pages
        // other than the one touched.
        val other = page(activity, 2)
        val before = text(segment(other), R.id.tvArabic).textSize
        val time = SystemClock.uptimeMillis()
        // A two-finger event centred on x = 500 with the fingers spread ± spread apart. Spreads of
        // 100, 120, 140 and 160 grow the finger gap from 200 to 320, which reads as zooming in.
        fun pinch(action: Int, spread: Float) = MotionEvent.obtain(time, time, action, 2,
            arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 }),
            arrayOf(MotionEvent.PointerCoords().apply { x = 500f - spread; y = 500f }, MotionEvent.PointerCoords().apply { x = 500f + spread; y = 500f }),
            0, 0, 1f, 1f, 0, 0, 0, 0)
        // The first finger goes down at 400, which is 500 − 100, the same point pointer 0 has in
        // the pinch at spread 100.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400f, 500f, 0))
        // POINTER_DOWN carries the index of the new pointer, 1, shifted into the action's index
        // bits.
        list.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f))
        for (spread in listOf(120f, 140f, 160f)) list.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread))
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The defaults passed to getInt are the floor the test checks against: the stored sizes
        // must exceed them after the pinch.
        assertTrue(prefs.getInt("fontSizeArabic", 24) > 24)
        assertTrue(prefs.getInt("fontSizeTranslation", 18) > 18)
        assertNotEquals(before, text(segment(other), R.id.tvArabic).textSize)
    }

    @Test
    fun copyAndShareTheDuaAsTextAndAsImage() {
        val activity = viewer { putExtra("idnum", 2) }
        page(activity)
        shadowOf(activity).clickMenuItem(R.id.action_copy)
        val copied = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()
        // The copied text starts with the collection name and the dua title, then gives each part
        // as its own paragraph.
        assertTrue(copied.startsWith("Dua Collection\n\nDua: [১.২] Sample dua morning"))
        // The parts follow a fixed order: opening, Arabic, translation, transliteration, closing
        // and reference.
        assertTrue(copied.contains("Sample opening 2.1\n\nتجريبي أول ثان \n\nSample translation of dua 2, part 1\n\nsample transliteration 2\n\nSample closing 2.1\n\nSample reference 2"))
        assertTrue(copied.endsWith("#ExampleStudio"))

        shadowOf(activity).clickMenuItem(R.id.action_share)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the share dialog shares text. The chooser wraps the real intent in
        // EXTRA_INTENT, and its text equals what was copied.
        dialog.listView.performItemClick(dialog.listView, 1, 1)
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(copied, shared.getStringExtra(Intent.EXTRA_TEXT))

        // Robolectric keeps the public folders apart from external storage; a device nests them.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Makes the image the app writes land under pictures, where the file check below looks for
        // it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.parentFile!!.toPath())
        // Item 0 shares the dua as an image. It is started from the application context and only
        // after some delay, so the application shadow is polled.
        dialog.listView.performItemClick(dialog.listView, 0, 0)
        var chooser: Intent? = null
        awaitThat { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        val image = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image goes out as a content Uri of the app's file provider, not as a file path.
        assertEquals("com.veltenia.hisnulmuslimbn.provider", image.authority)
        // The image file is named by the dua id, 2.
        assertTrue(File(pictures, "Dua/2.jpg").length() > 0)
    }

    private fun references(activity: ViewerActivity): AlertDialog {
        // Tapping the reference line of the first row opens the dialog that lists the links.
        text(segment(page(activity)), R.id.tvReference).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun labels(dialog: AlertDialog) = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    @Test
    fun referenceLinksOpenTheLinkedAppOrDuaOrOfferTheDownload() {
        val activity = viewer { putExtra("idnum", 3) }
        // Dua 3 lists a Quran link, a hadith link and a link to another dua in this collection, in
        // that order.
        assertEquals(listOf("Sura 2 2:255", "Hadith collection 1 Book 6307 Dua 80", "Dua Collection # 0.0"), labels(references(activity)))

        pager(activity).currentItem = 0
        var dialog = references(activity)
        assertEquals("Dua Collection # 2.1", labels(dialog)[2])
        dialog.listView.performItemClick(dialog.listView, 0, 0)
        val quran = shadowOf(activity).nextStartedActivity
        assertEquals("quran.intent.action.QURAN" to "quran://2/255", quran.action to quran.dataString)
        dialog = references(activity)
        dialog.listView.performItemClick(dialog.listView, 2, 2)
        val dua = shadowOf(activity).nextStartedActivity
        // The third link reopens this app's dua action with the group and child shown in its
        // label, 2.1.
        assertEquals(listOf("hisnulmuslim.intent.action.Dua", 2, 1), listOf(dua.action, dua.getIntExtra("group", 0), dua.getIntExtra("child", 0)))

        // From here on Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent, as happens when the Quran app is not installed.
        shadowOf(app).checkActivities(true)
        dialog = references(activity)
        dialog.listView.performItemClick(dialog.listView, 0, 0)
        idleMain()
        val download = ShadowDialog.getLatestDialog() as AlertDialog
        // The failed start is caught, and a dialog offering the download appears in its place.
        assertEquals("Quran app is needed to open this.", download.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Switched off again so that the download button's intent can start even though nothing
        // resolves it.
        shadowOf(app).checkActivities(false)
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        // The positive button opens the first entry of R.array.urls.
        assertEquals(app.resources.getStringArray(R.array.urls)[0], shadowOf(app).nextStartedActivity.dataString)
    }
}
