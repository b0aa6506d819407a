/*
 * Drives MainActivity's list screens under Robolectric: a category grid that opens its chapters,
 * chapters that expand into duas which start ViewerActivity, the all-duas tabs, and search results
 * with highlighted words and a saved query. Every test begins from start(), which waits for app
 * startup, turns the welcome overlay off and builds a fresh MainActivity held in controller.
 * Screens are checked through the adapter rows of their RecyclerViews. Started activities are
 * checked through the intents the activity shadow records, which nextStartedActivity consumes one
 * at a time.
 */
package com.veltenia.hisnulmuslim

import android.app.SearchManager
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.AllDuasFragment
import app.base.DuaListFragment
import app.base.SearchFragment
import app.model.BookRef
import app.model.CategoryInfo
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.utils.providers.SearchSuggestionProvider
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so it always reads the activity of the controller built
     * for the current test.
     */
    private val activity get() = controller.get()

    @Before
    fun start() {
        // Startup must finish before the activity is built. With showWelcome false the main screen
        // opens without the welcome overlay dialog that ShellTest checks.
        awaitAppStart()
        App.showWelcome = false
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs queued main-thread work so the first fragment is attached before a test looks it
        // up.
        idleMain()
    }

    /**
     * Returns a row's number badge text and its title, in that order.
     */
    private fun texts(view: View) = listOf(R.id.tvDuanum, R.id.tvDuaTitle).map { view.findViewById<TextView>(it).text.toString() }

    /**
     * The adapter can fill later than the click that opened the list, so the row count is awaited
     * first. It is then asserted, so a wrong count fails showing the expected and actual numbers.
     */
    private fun duaList(fragment: DuaListFragment, rows: Int): RecyclerView {
        val list = fragment.binding!!.recyclerView
        awaitThat { list.adapter!!.itemCount == rows }
        assertEquals(rows, list.adapter!!.itemCount)
        return list
    }

    /**
     * Category, chapter list and search fragments replace one another in this container, so the
     * current screen is read from here.
     */
    private fun frame() = activity.supportFragmentManager.findFragmentById(R.id.frame)

    @Test
    fun categoryOpensItsChaptersWhichExpandToDuasInTheViewer() {
        val grid = activity.findViewById<RecyclerView>(R.id.rvMainCategory)
        // Grid position 1 is the "Morning & evening" category. The same index picks its badge
        // colour from catcolors below, and the viewer intent later carries it as CATEGORY id 2.
        row(grid, 1).performClick()
        idleMain()
        assertEquals("Morning & evening", activity.catHeaderText.text.toString())
        val list = duaList(frame() as DuaListFragment, 5)
        // Chapter numbers are shown in Bengali digits.
        assertEquals(listOf("১", "Sample chapter 1: Prayer and Morning and evening"), texts(row(list, 0)))
        val badge = row(list, 0).findViewById<TextView>(R.id.tvDuanum).background.colorFilter
        val color = activity.resources.getIntArray(R.array.catcolors)[1]
        // The badge background is tinted through an SRC_IN filter with the category's colour, so
        // only the badge's own shape takes the colour.
        assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), badge)

        // Clicking a chapter expands it in place: 5 rows become 7, and its two duas are inserted
        // as rows 1 and 2. They are numbered chapter.dua, so row 2 reads 1.2 in Bengali digits.
        row(list, 0).performClick()
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("১.২", texts(row(list, 2))[0])
        // A dua row starts the viewer instead of expanding. The intent carries the dua id,
        // viewType 1 and the category.
        row(list, 2).performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(2, viewer.getIntExtra("idnum", 0))
        assertEquals(1, viewer.getIntExtra("viewType", 0))
        assertEquals(2, viewer.getParcelableExtra<CategoryInfo>("CATEGORY")!!.id)

        // After the expansion, row 3 is the second chapter. Its click starts the viewer at once,
        // at idnum 5, instead of expanding.
        row(list, 3).performClick()
        assertEquals(5, shadowOf(activity).nextStartedActivity.getIntExtra("idnum", 0))
        // Going back from the chapter list returns the frame to the category grid.
        controller.get().onBackPressed()
        idleMain()
        assertTrue(frame() is app.base.CategoryFragment)
    }

    @Test
    fun categoryMatchesItsIdAnywhereInTheListButNoLongerId() {
        // Grid position 10 yields exactly chapters 4 and 7, and chapter 4 lists only dua 7 as its
        // child. These fixed rows check which chapters the category filter keeps.
        row(activity.findViewById(R.id.rvMainCategory), 10).performClick()
        idleMain()
        val list = duaList(frame() as DuaListFragment, 2)
        assertEquals(listOf(4, 7), (0..1).map { (list.adapter as app.base.DuaListAdapter).items[it].number })
        assertEquals(listOf(7), (list.adapter as app.base.DuaListAdapter).items[0].children.map { it.id })
    }

    @Test
    fun allDuasTabsShowEveryChapterOrOneBook() {
        // The all-duas screen has its own tab list and a separate holder for the selected tab's
        // dua list. Tab 0 lists all 11 chapters.
        shadowOf(activity).clickMenuItem(R.id.action_all_duas)
        idleMain()
        val tabs = laidOut(activity.findViewById(R.id.recyclerView))
        assertEquals(3, tabs.adapter!!.itemCount)
        val all = activity.supportFragmentManager.findFragmentById(R.id.duaListFragmentHolder) as DuaListFragment
        duaList(all, 11)

        // Selecting tab 2 replaces the holder's fragment with one for a single book.
        row(tabs, 2).performClick()
        idleMain()
        // The selected tab's title takes the theme's textColor and the other titles take
        // colorPrimaryDark. The TypedArray is recycled once both colours are read.
        val theme = activity.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.textColor, R.attr.colorPrimaryDark))
        val (selected, other) = listOf(theme.getColor(0, 0), theme.getColor(1, 0))
        theme.recycle()
        assertEquals(listOf(other, other, selected), (0..2).map { row(tabs, it).findViewById<TextView>(R.id.tvTitle).currentTextColor })
        // The replaced fragment's view model has no observers left, so the all-chapters list no
        // longer listens for updates.
        assertFalse(all.duaListViewModel.duaParents.hasObservers())
        val book = activity.supportFragmentManager.findFragmentById(R.id.duaListFragmentHolder) as DuaListFragment
        val list = duaList(book, 2)
        // Row 0 is clicked first. The click on row 1 is the one that starts the viewer, carrying
        // the book as a BookRef.
        row(list, 0).performClick()
        row(list, 1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(2, opened.getParcelableExtra<BookRef>("book_id")!!.id)
        // The viewer built from that same intent pages through 3 duas of book 2.
        val viewer = Robolectric.buildActivity(ViewerActivity::class.java, opened).setup().get()
        assertEquals(3, viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun searchListsHighlightedMatchesOpensThemAndKeepsTheQuery() {
        // The suggestions provider is registered so that the search can save its query and the
        // test can read it back.
        Robolectric.setupContentProvider(SearchSuggestionProvider::class.java, SearchSuggestionProvider.AUTHORITY)
        // Delivering ACTION_SEARCH to the running activity swaps the frame to a SearchFragment for
        // that query.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "entering morning"))
        idleMain()
        val search = frame() as SearchFragment
        val list = search.binding!!.recyclerView
        awaitThat { list.adapter!!.itemCount == 1 }
        // The header names the query and gives the result count in Bengali digits.
        assertEquals("Results for \"entering morning\": ১", activity.catHeaderText.text.toString())
        val title = row(list, 0).findViewById<TextView>(R.id.tvDuaTitle).text as Spanned
        assertEquals("Sample dua morning and evening when entering a new moment", title.toString())
        // Each query word gets its own BackgroundColorSpan over the title. Span order is not
        // fixed, so the highlighted texts are sorted before they are compared.
        val highlighted = title.getSpans(0, title.length, BackgroundColorSpan::class.java).map { title.subSequence(title.getSpanStart(it), title.getSpanEnd(it)).toString() }
        assertEquals(listOf("entering", "morning"), highlighted.sorted())

        row(list, 0).performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        // The result opens the viewer with group, child, viewType 3, the list id as a string, and
        // the query under Search, so the viewer receives the query.
        assertEquals(listOf(1, 2, 3, "2", "entering morning"), listOf(viewer.getIntExtra("group", 0), viewer.getIntExtra("child", 0),
            viewer.getIntExtra("viewType", 0), viewer.getStringExtra("duaLists"), viewer.getStringExtra("Search")))

        // The saved query can appear after the click returns, so the provider is polled until it
        // has a row. display1 is the SearchRecentSuggestions column that holds the query text.
        awaitThat {
            activity.contentResolver.query(Uri.parse("content://${SearchSuggestionProvider.AUTHORITY}/suggestions"), null, null, null, null)!!.use { it.count } > 0
        }
        activity.contentResolver.query(Uri.parse("content://${SearchSuggestionProvider.AUTHORITY}/suggestions"), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("entering morning", it.getString(it.getColumnIndex("display1")))
        }
    }
}
