/*
 * Shows a swipeable pager of duas, one DuaViewerFragment per global dua id, and plays each dua's
 * audio through a shared AudioPlayer. onCreate finds the opening dua from the intent extras and
 * loads the id list for the chosen view type from DuaDatabase. It then wires up the pager and play
 * button, moves to the opening page and logs a dua_viewed analytics event. Each page change
 * replaces currentDua, which playAudio, onViewReady and the analytics code read. The play button
 * goes through requestAudioPermissionAndPlay, which plays, pauses, or first downloads a missing
 * file through DuaViewModel.
 */
package com.veltenia.hisnulmuslim.viewer

import analytics.Analytics
import android.annotation.SuppressLint
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import audio.AudioPlayer
import audio.AudioPlayerListener
import app.base.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslimbn.R
import app.download.DuaDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import permission.PermissionListener
import logging.AppLogger
import app.model.BookRef
import app.model.CategoryInfo
import permission.PermissionHelper
import permission.RuntimePermissionRequest
import app.ui.AppPreferences
import app.ui.CheckmarkDrawable
import app.announcement.DuaViewModel
import app.announcement.DuaViewModelFactory

class ViewerActivity : BaseActivity(), AudioPlayerListener, DuaViewerFragment.ViewerHost {
    /**
     * Drawable on the play button. Pausing sets it checked, and playAudio animates it when it is
     * checked.
     */
    private val playPauseIcon: CheckmarkDrawable = CheckmarkDrawable()
    lateinit var playPauseButton: FloatingActionButton
    /**
     * The dua on the page now shown. It is replaced on every page change and read by playback and
     * onViewReady.
     */
    lateinit var currentDua: DuaDetail
    /**
     * Saved in onCreateOptionsMenu and null until the menu is built. Its first item is visible
     * only while audio plays.
     */
    private var optionsMenu: Menu? = null
    /**
     * Chooses which ids fill the pager: 0 or 3 take them from the duaLists extra, 1 from a
     * category, 2 all duas, 4 one book.
     */
    private var viewType = 0
    private var searchQuery: String? = null
    private var audioPlayer: AudioPlayer? = null
    private var powerManager: PowerManager? = null
    private var autoPlayAudio = false
    var audioEnabled = true
    private var viewPager: ViewPager? = null
    /**
     * Set from the play extra. It starts playback on open and makes togglePlayback move on to the
     * next page.
     */
    private var playOnStart = false
    /**
     * Global dua ids in pager order, so position i shows duaIds[i].
     */
    private var duaIds = IntArray(0)
    /**
     * Filled in onCreate from the categories string array, and used only to name the dua's
     * category for analytics.
     */
    private val categories: MutableList<CategoryInfo> = ArrayList()

    private lateinit var duaViewModel: DuaViewModel
    protected val viewerJob = SupervisorJob()

    /**
     * Repeat is one setting for all pages: the shared player loops while it is on.
     */
    var isRepeat: Boolean
        get() = AudioPlayer.looping
        set(value) {
            AudioPlayer.looping = value
        }

    /**
     * The audio file loaded in the player, or null.
     */
    val currentAudio get() = AudioPlayer.currentAudio
    /**
     * Plays, pauses or downloads currentDua's audio. A missing file is downloaded through
     * DuaViewModel. An existing file starts playing unless audio is already playing. debounce
     * forces playback even then, so the player can switch to a new page's file.
     */
    private fun playAudio(debounce: Boolean) {
        val file = currentDua.audioFile
        if (!file.exists()) {
            Toast.makeText(applicationContext, getString(R.string.downloading), Toast.LENGTH_SHORT).show()
            // The fields are copied to locals so the download works on the dua shown when it
            // started, even if the user swipes to another page meanwhile.
            val context = applicationContext
            val currentDua = currentDua
            val playPauseIcon = playPauseIcon
            val audioPlayer = audioPlayer
            val playPauseButton = playPauseButton
            val optionsMenu = optionsMenu
            val size = Ref.IntRef()
            val fileName = currentDua.fileName
            val url = currentDua.url
            val visibleDuaNumber = currentDua.visibleDuaNumber
            // This runs on the main thread under the view model's job, so cancelling that job also
            // stops the download. downloadAudio fills the size ref, which is logged once it
            // returns.
            CoroutineScope(Dispatchers.Main + duaViewModel.viewModelJob).launch {
                duaViewModel.downloadAudio(context, file, audioPlayer,
                    size, playPauseButton, playPauseIcon, currentDua, optionsMenu, fileName, url, visibleDuaNumber)
                AppLogger.log("FileSize %d", size.element)
            }
        } else {
            val playing = audioPlayer != null && AudioPlayer.isPlaying()
            if(!playing || debounce){
                audioPlayer?.play(file,currentDua,autoPlayAudio)
                if(playPauseIcon.isChecked)
                    playPauseIcon.animate()
                optionsMenu?.getItem(0)?.isVisible = true
            }
            else{
                if (audioPlayer != null) {
                    AudioPlayer.pause()
                }
                playPauseIcon.isChecked = true
                optionsMenu?.getItem(0)?.isVisible = false
            }
        }
    }

    /**
     * Plays at once when the app may post notifications. Otherwise it asks for the "Audio"
     * permission first and plays only once that is granted. A permanent denial goes to
     * PermissionHelper.handleForeverDenied.
     */
    private fun requestAudioPermissionAndPlay(debounce: Boolean) {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            playAudio(debounce)
        } else {
            PermissionHelper.request(this, "Audio").ask(
                object : PermissionListener {
                    override fun onAccepted(
                        runtimePermission: RuntimePermissionRequest, accepted: List<String>
                    ) {
                        playAudio(debounce)
                    }

                    override fun onDenied(
                        runtimePermission: RuntimePermissionRequest, denied: List<String>,
                        foreverDenied: List<String>
                    ) {
                        PermissionHelper.handleForeverDenied(runtimePermission, foreverDenied, this@ViewerActivity)
                    }
                }
            )
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onViewReady() {
        try {
            if (currentDua.duaglobalid > 328) {
                playPauseButton.setVisibility(View.GONE)
            } else {
                playPauseButton.setVisibility(View.VISIBLE)
            }
        } catch (e: NullPointerException) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startTime = SystemClock.uptimeMillis()
        setContentView(R.layout.layout_activity_viewer)
        duaViewModel = ViewModelProvider(viewModelStore, DuaViewModelFactory())[DuaViewModel::class.java]
        viewPager = findViewById(R.id.viewPager)
        initToolbar()
        if (supportActionBar!= null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Without extras the activity stops here with an empty screen, after the layout, view
        // model and toolbar are set up.
        val extras = intent.extras ?: return
        val db = DuaDatabase.instance
        var duaGlobalID = extras.getInt("idnum", 0)
        // When there is no usable idnum, the dua is found by chapter (group) and by number within
        // the chapter (child). A child of 1 takes the chapter's first row, whatever its dua_id.
        if (duaGlobalID < 1) {
            val chapterID = extras.getInt("group")
            val duaID = extras.getInt("child")
            val cursor: Cursor? = if (duaID == 1) {
                val sql = "SELECT dua_global_id FROM duanames WHERE chap_id=$chapterID LIMIT 1"
                db.database?.rawQuery(sql, null)
            } else {
                val sql =
                    "SELECT dua_global_id FROM duanames WHERE chap_id=" + chapterID + " and dua_id=" + duaID
                db.database?.rawQuery(sql, null)
            }
            // Falls back to 0 when the query returns no row or the database is not open.
            duaGlobalID = if (cursor != null && cursor.moveToFirst()) cursor.getInt(0) else 0
            cursor?.close()
        }
        currentDua = DuaDetail(duaGlobalID)
        // Without a viewType extra the pager lists all duas. A value outside 0 to 4 leaves duaIds
        // empty and the pager without pages.
        viewType = extras.getInt("viewType", 2)
        if (viewType == 0 || viewType == 3) {
            searchQuery = extras.getString("Search")
            val duaLists = intent.getStringExtra("duaLists")
            val duaList = if (duaLists != null) {
                // A duaLists of "5,12,40" becomes [5, 12, 40]. For these view types the extra must
                // be present, since the !! below throws on null, and every entry must parse as an
                // integer.
                duaLists.split(",").map { obj: String -> obj.toInt() }
            } else {
                null
            }
            duaIds = duaList!!.toIntArray()
        } else if (viewType == 2) {
            val sql = "SELECT dua_global_id FROM duanames"
            val cur = db.database?.rawQuery(sql, null)
            duaIds = DuaDatabase.readIds(cur)
        } else if (viewType == 4) {
            val book = extras.getParcelable<BookRef>("book_id")
            if (book != null) {
                val sql = "SELECT dua_global_id FROM duanames WHERE book_id=" + book.id
                val cur = db.database?.rawQuery(sql, null)
                duaIds = DuaDatabase.readIds(cur)
            }
        } else if (viewType == 1) {
            val category = extras.getParcelable<CategoryInfo>("CATEGORY")
            if (category != null) {
                val categoryId = category.id.toString()
                // The category column holds comma-separated ids, and the four patterns match the
                // id at the start, in the middle, at the end, or as the whole value. For "3,7,12",
                // id 3 matches the first pattern, 7 the second and 12 the third. Id 1 matches
                // none, because each pattern needs a comma on the open side.
                val sql =
                    "SELECT dua_global_id FROM duanames WHERE ((" +
                            "category LIKE '" + categoryId + ",%') OR (" +
                            "category LIKE '%," + categoryId + ",%') OR (" +
                            "category LIKE '%," + categoryId + "') OR (" +
                            "category = " + categoryId + "))"
                val cur = db.database?.rawQuery(sql, null)
                duaIds = DuaDatabase.readIds(cur)
            }
        }
        playOnStart = extras.getBoolean("play", false)
        viewPager?.adapter = DuaPagerAdapter(supportFragmentManager)
        // The listener uses playPauseButton, which is assigned only further down. The
        // setCurrentItem call that can fire the listener must therefore stay after that
        // assignment.
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentDua = DuaDetail(duaIds[position])
                AppPreferences.setTotalDuaRead(AppPreferences.totalDuaRead + 1)
                // Posting with no delay makes onViewReady run after this callback returns, on a
                // later turn of the main looper.
                playPauseButton.postDelayed({ onViewReady() }, 0)
                if (!currentDua.noAudio) {
                    val audioFile = currentDua.audioFile
                    // Audio not downloaded yet: show the button greyed out and rotated.
                    if (audioFile != null && !audioFile.exists()) {
                        playPauseButton.rotation = 90f
                        playPauseIcon.setColorFilter(
                            Color.parseColor("#757575"),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        playPauseButton.rotation = 0f
                        playPauseIcon.clearColorFilter()
                    }
                    playPauseIcon.isChecked = false
                }
            }
        })
        playPauseButton = findViewById(R.id.btnPlay)
        playPauseButton.setImageDrawable(playPauseIcon)
        playPauseIcon.isChecked = false
        audioPlayer = AudioPlayer()
        audioPlayer!!.setListener(this)

        var startPage = 0
        // startPage is the index of the opening id in duaIds, or 0 when the id is not there. For
        // duaIds [4, 9, 15] and id 9, the pager opens on page 1.
        for (i in duaIds.indices) {
            if (duaIds[i] == duaGlobalID) {
                startPage = i
                break
            }
        }
        viewPager?.setCurrentItem(startPage)
        playPauseButton.setOnClickListener { requestAudioPermissionAndPlay(false) }
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // debounce true starts playback even if the shared player already reports that it is
        // playing.
        if(playOnStart)
            requestAudioPermissionAndPlay(true)
        AppLogger.log("Time onCreate " + (SystemClock.uptimeMillis() - startTime) + " ms")
        val cats = resources.getStringArray(R.array.categories)
        categories.apply {
            clear()
            // categoryOrder and categoryIcons are read at every index of the string array, so each
            // needs at least as many entries as the array.
            for (i in cats.indices) {
                this.add(
                    CategoryInfo(
                        cats[i],
                        DuaDatabase.categoryOrder[i],
                        DuaDatabase.categoryIcons[i]
                    )
                )
            }
        }
        // Counts the opening dua on the first page; onPageSelected counts any other page, the
        // opening one included.
        if (startPage == 0) AppPreferences.setTotalDuaRead(AppPreferences.totalDuaRead + 1)
        val openedFrom = extras.getString("source", "") ?: ""
        // An empty or missing source extra is replaced by a label chosen from the view type.
        val source = openedFrom.ifEmpty { if (viewType == 1) "Categories" else "All Duas" }

        // catName is null when no category has currentDua's categoryID.
        val catName = if (categories.isNotEmpty()) {
            categories.find { it.id == currentDua.categoryID }?.title
        } else {
            ""
        }

        val subCatName = extras.getString("subcategory_name", "") ?: ""

        val duaName = currentDua.duaName
        val duaNo = currentDua.visibleDuaNumber

        val bundle = Bundle()
        bundle.putString("source", source)
        bundle.putString("category_name", catName)
        bundle.putString("subcategory_name", subCatName)
        bundle.putString("dua_no", duaNo)
        bundle.putString("dua_name", duaName)
        FirebaseAnalytics.getInstance(Analytics.appContext()).logEvent("dua_viewed", bundle)
    }

    /**
     * Hides the first item until playAudio shows it during playback. Returning true lets the menu
     * be displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        AppLogger.log("onCreateOptionsMenu")
        menuInflater.inflate(R.menu.menu_viewer, menu)
        optionsMenu = menu
        menu.getItem(0).isVisible = false
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the listener stops the player from calling back into this destroyed activity.
        audioPlayer?.setListener(null)
        viewerJob.cancel()
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        Analytics.logEvent("home_options_viewed", "Reading View")
        return super.onMenuOpened(featureId, menu)
    }

    /**
     * Holds one page per id in duaIds. Pages that leave the screen keep only their saved state,
     * not the whole fragment.
     */
    inner class DuaPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return duaIds.size
        }

        override fun getItem(position: Int): Fragment {
            // Each page gets the activity's extras plus its dua id and position. extras is
            // non-null here, because onCreate returns before setting the adapter when there are
            // none.
            return DuaViewerFragment.newInstance(
                intent.extras!!,
                duaIds[position], position
            )
        }
    }

    /**
     * Audio is paused only while the screen reports interactive (or on, on older versions). When
     * the screen already reports off, playback continues through onPause.
     */
    override fun onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (powerManager?.isInteractive ?:false && audioPlayer != null) {
                AudioPlayer.pause()
            }
        } else {
            if (powerManager?.isScreenOn ?:false && audioPlayer != null) {
                AudioPlayer.pause()
            }
        }
        AppLogger.log("Called onpause " + powerManager?.isScreenOn)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("Dua")
        // Keeps the screen from turning off while this activity is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * With playOnStart, playback moves on to the next page, and pauses after the last one.
     * Otherwise it pauses and shows the paused icon.
     */
    override fun togglePlayback() {
        val playing = audioPlayer != null && AudioPlayer.isPlaying()

        if (playOnStart) {
            // With 5 pages, on the last page (index 4) the index becomes 5, which equals the
            // count, so playback pauses. ViewPager limits that setCurrentItem call to the last
            // page.
            val index = (viewPager?.currentItem ?: 0) + 1
            viewPager?.setCurrentItem(index)
            val shouldPause = index == viewPager?.adapter?.count

            if (shouldPause) {
                if (audioPlayer != null) {
                    AudioPlayer.pause()
                }
                playPauseIcon.isChecked = true
            } else {
                // onPageSelected has already replaced currentDua. debounce true makes playAudio
                // start the next dua even though the player still reports playing.
                requestAudioPermissionAndPlay(true)
            }
        } else {
            if (audioPlayer != null) {
                AudioPlayer.pause()
            }
            playPauseIcon.isChecked = true
        }
    }
}
