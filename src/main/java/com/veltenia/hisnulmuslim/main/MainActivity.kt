/*
 * Hosts every list screen in one frame container and keeps the header above it in step with what
 * is shown. The options menu and the search intent swap a fragment into the frame, and back swaps
 * the category grid in again with a fresh random header. onCreate wires the toolbar title, starts
 * the featured-announcement fetch and the in-app update check, and may show the rating prompt, the
 * get-notified dialog or a pushed message. catHeaderText and llCatHeader are lateinit, so they
 * must be assigned before showRandomHeader or a menu pick reads them, or the read throws.
 */
package com.veltenia.hisnulmuslim.main

import android.app.SearchManager
import android.content.Intent
import android.content.SearchRecentSuggestionsProvider
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.SearchRecentSuggestions
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.announcement.AnnouncementRepository
import app.announcement.AnnouncementViewModel
import app.announcement.FetchFeaturedAnnouncement
import app.base.AllDuasFragment
import app.base.AnnouncementHandler
import app.base.AppUpdateResultHandler
import app.base.BaseActivity
import app.base.CategoryFragment
import app.base.ConsumerWrapper
import app.base.GetNotifiedDialog
import app.base.SearchFocusListener
import app.base.SearchFragment
import app.dialogs.MultiActionClickListener
import app.dialogs.RateAppClickListener
import app.dialogs.RemindLaterClickListener
import app.dialogs.ShareRateDialogListener
import bookmark.BookmarkFragment
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.utils.firebase.PushNotificationReceiver
import com.veltenia.hisnulmuslim.utils.providers.SearchSuggestionProvider
import com.veltenia.hisnulmuslimbn.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Random

/**
 * The launcher: a header and the category grid, with search, all duas, bookmarks, the featured
 * announcement, the rating prompt, the get-notified dialog and in-app updates.
 */
class MainActivity : BaseActivity() {
    companion object {
        const val UPDATE_REQUEST_CODE = 530
        /**
         * The get-notified dialog is shown under this tag and found again by it in
         * dismissNotifyDialog, so both uses must keep the same string.
         */
        private const val NOTIFY_TAG = "GetNotifiedDialog"
    }

    lateinit var catHeaderText: TextView
    lateinit var llCatHeader: LinearLayout
    /**
     * Computed on each read from the current configuration: a smallest width of 600 dp or more
     * counts as a tablet, so a 411 dp phone gives false and a 600 dp tablet gives true.
     */
    val isTablet: Boolean get() = resources.configuration.smallestScreenWidthDp >= 600
    var hideOnSearchView: View? = null
    /**
     * One listener instance, built with this activity, is shared by the toolbar title and, after a
     * menu pick, by the header row, so both taps act alike.
     */
    val toolbarTitleClickListener: View.OnClickListener = MultiActionClickListener(3, this)
    lateinit var featuredAnnouncementLayout: View
    lateinit var featuredAnnouncementText: TextView
    lateinit var featuredAnnouncementCloseIcon: View
    lateinit var appUpdateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initToolbar()
        // An empty title keeps the toolbar's own title text blank, so only the inflated titleView
        // shows the app name.
        title = ""
        // Inflated against the toolbar for its layout params but not attached; it is added
        // explicitly a few steps later.
        titleView = layoutInflater.inflate(R.layout.toolbartitle, mToolbar, false) as TextView
        titleView.setText(R.string.app_name)
        titleView.setOnClickListener(toolbarTitleClickListener)
        mToolbar.addView(titleView)
        hideOnSearchView = titleView
        featuredAnnouncementLayout = findViewById(R.id.featuredAnnouncementLayout)
        featuredAnnouncementText = findViewById(R.id.featuredAnnouncementText)
        featuredAnnouncementCloseIcon = findViewById(R.id.featuredAnnouncementCloseIcon)

        val announcementViewModel = AnnouncementViewModel(AnnouncementRepository())
        // With this activity as lifecycle owner, featured results reach AnnouncementHandler only
        // while the activity is active, and the observer is dropped when it is destroyed.
        announcementViewModel.featured.observe(this, Observer(AnnouncementHandler(this)))
        // The fetch starts on the main dispatcher with scope's context combined in.
        CoroutineScope(Dispatchers.Main + scope).launch(block = FetchFeaturedAnnouncement(announcementViewModel))

        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Only success is listened for, so a failed update-info request leads to nothing here.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(ConsumerWrapper(0, AppUpdateResultHandler(this)))

        if (App.showRatingPrompt) {
            // The flag is cleared before the dialog is shown, so recreating this activity, for
            // example on rotation, does not show the prompt again.
            App.showRatingPrompt = false
            AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, RateAppClickListener(this))
                .setNeutralButton(R.string.remind_later, RemindLaterClickListener(this))
                .setNegativeButton(R.string.no_thanks, ShareRateDialogListener(this, 1))
                .show()
        }
        // All four must hold: a first creation rather than a restore (the fragment manager
        // restores a showing dialog by itself), Android 13 or later, notifications currently off,
        // and the preference still on; it defaults to true, so a fresh install sees the dialog.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= 33
            && !NotificationManagerCompat.from(this).areNotificationsEnabled()
            && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_notify_dialog", true))
            GetNotifiedDialog().show(supportFragmentManager, NOTIFY_TAG)
        if (savedInstanceState == null)
            // Extras on the launching intent, such as those of a tapped push notification, are
            // shown once; on recreation savedInstanceState is non-null, so the same message is not
            // shown again.
            intent.extras?.let { PushNotificationReceiver.NotificationMessageHandler.showMessage(this, it) }
    }

    /**
     * A random reminder in the header, which shows no arrow and leads nowhere.
     */
    fun showRandomHeader() {
        val headers = resources.getStringArray(R.array.randomReminderTxt)
        // nextInt(size) picks 0 to size - 1, so with five reminders any index from 0 to 4 may
        // show; the array must not be empty, as nextInt(0) throws.
        catHeaderText.text = headers[Random().nextInt(headers.size)]
        // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        catHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.catview_header_textsize))
        // Clearing the drawable and, below, the click listener undoes what onOptionsItemSelected
        // set for a list header.
        catHeaderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        llCatHeader.setOnClickListener(null)
    }

    /**
     * Closes the get-notified dialog; it comes back on a later start only when showAgain is true.
     */
    fun dismissNotifyDialog(cancelled: Boolean, showAgain: Boolean) {
        (supportFragmentManager.findFragmentByTag(NOTIFY_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        // Written with apply, asynchronously; onCreate reads this key on later starts, so false
        // keeps the dialog away for good and true lets it come back.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_notify_dialog", showAgain).apply()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        super.onCreateOptionsMenu(menu)
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        // Links the search view to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent, which onNewIntent handles.
        searchView.setSearchableInfo((getSystemService(SEARCH_SERVICE) as SearchManager).getSearchableInfo(componentName))
        searchView.setOnQueryTextFocusChangeListener(SearchFocusListener(searchView, this))
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent.action) {
            // A search intent with no query string returns early, so nothing is saved or shown.
            val query = intent.getStringExtra(SearchManager.QUERY) ?: return
            // Recording the query lets it appear later as a recent suggestion; the settings screen
            // clears this same store, using the same authority and mode.
            SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null)
            // SearchFragment receives the query under the key Search.
            showInFrame(SearchFragment().apply { arguments = Bundle().apply { putString("Search", query) } })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item returns from the whole function through the else branch, so the frame and
        // the header stay as they are.
        val fragment = when (item.itemId) {
            R.id.action_all_duas -> AllDuasFragment()
            R.id.action_bookmarks -> BookmarkFragment()
            else -> return super.onOptionsItemSelected(item)
        }
        showInFrame(fragment)
        catHeaderText.text = item.title
        // The header now shows the item's title with a back arrow, and tapping it runs the same
        // listener as the toolbar title.
        catHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_left_black_36dp, 0, 0, 0)
        llCatHeader.setOnClickListener(toolbarTitleClickListener)
        return true
    }

    /**
     * replace is used without addToBackStack, so each swap drops the previous fragment and back is
     * decided by onBackPressed rather than by a back stack.
     */
    private fun showInFrame(fragment: Fragment) =
        supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).commit()

    /**
     * Back from a list returns to the category grid; back on the grid leaves.
     */
    override fun onBackPressed() {
        // The frame's fragment is checked by type, so only the grid lets back leave the activity.
        if (supportFragmentManager.findFragmentById(R.id.frame) is CategoryFragment) {
            super.onBackPressed()
        } else {
            // The grid gets the tag GRID and the header gets a new random reminder, so leaving a
            // list with back always lands on the grid.
            supportFragmentManager.beginTransaction().replace(R.id.frame, CategoryFragment(), "GRID").commit()
            showRandomHeader()
        }
    }
}
