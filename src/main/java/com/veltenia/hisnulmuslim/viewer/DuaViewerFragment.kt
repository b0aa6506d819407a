/*
 * Shows one dua as a page of a viewer: it reads the dua id and search words from its arguments,
 * builds a DuaDetail, and asks a view model stored on the activity under that id to load the dua's
 * rows off the main thread. When the LiveData delivers the rows, the inner DuaAdapter binds them.
 * Each row can show a header, the Arabic text (as one string with a clickable span per word, or as
 * a flow of bilingual word views), a translation, an underlined transliteration, a footer and a
 * reference, each hidden when empty or turned off in AppPreferences. Font sizes are cached in two
 * fields and changed by pinching through the scale listener. The new sizes are saved to
 * preferences and reach every open page through a FontSizeChangedEvent on the event bus, which
 * this fragment joins in onStart and leaves in onDestroyView. The options menu shares, copies,
 * bookmarks into folders and toggles repeat, tinting the favourite and repeat icons with the
 * style's accent colour.
 */
package com.veltenia.hisnulmuslim.viewer

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.UnderlineSpan
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.widgets.FlowLayout
import com.veltenia.hisnulmuslimbn.R

import analytics.Analytics
import audio.AudioPlayer
import app.bookmark.FavouriteListener
import app.bookmark.FolderEditorDialogListener
import app.bookmark.addBookmark
import app.bookmark.FolderAdapter
import app.bookmark.ShareDialogListener
import app.reader.ViewerTapListener
import app.reader.DuaRow
import app.reader.ViewerTouchListener
import events.FontSizeChangedEvent
import app.typeface.TypefaceCache
import app.base.ActionClickListener
import movement.ClickMovementMethod
import app.ui.AppPreferences
import app.announcement.DuaViewModel
import app.announcement.DuaViewModelFactory
import app.widget.BilingualWordView
import events.BookmarksChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.LinkedList
import java.util.regex.Pattern

import kotlin.math.max
import kotlin.math.min

/**
 * The host activity must implement ViewerHost. dua, duaViewModel and adapter are lateinit and are
 * read by menu handlers and events, so those need onCreateView to have run and, for adapter, the
 * rows to have arrived.
 */
class DuaViewerFragment : Fragment() {
    companion object {
        const val defaultValue = 0

        /**
         * A page of the viewer: the activity's extras with this page's dua id and position.
         */
        fun newInstance(extras: Bundle, duaId: Int, position: Int) = DuaViewerFragment().apply {
            // Copies the extras into a new Bundle so each page gets its own arguments.
            // onCreateView reads "idnum" back with 0 as default, and also reads a "Search" string
            // from the same extras when the activity passed one.
            arguments = Bundle(extras).apply {
                putInt("idnum", duaId)
                putInt("position", position)
            }
        }
    }

    /**
     * Built from the "idnum" argument in onCreateView; the bookmark check in onStart, sharing and
     * the bookmark dialog all use this object.
     */
    lateinit var dua: DuaDetail

    var recyclerView: RecyclerView? = null
    /**
     * Rebuilt on every onStart around a ViewerTapListener for this fragment.
     */
    var gestureDetector: GestureDetector? = null

    private lateinit var duaViewModel: DuaViewModel

    /**
     * Cached copies of the AppPreferences sizes, used as TextView text sizes in scaled pixels;
     * refreshed in onStart and on each FontSizeChangedEvent, and read by the adapter at bind time.
     */
    private var arabicFontSize = 0
    private var translationFontSize = 0
    /**
     * True when the dua is bookmarked; set in onStart and by the favourite callback, and read when
     * the menu is built to pick the icon tint.
     */
    private var favourite = false
    private var repeating = false

    private var duaName: String? = null
    /**
     * Words from the "Search" argument, split on single spaces; null when no search was passed,
     * which leaves text without highlights.
     */
    private var searchWords: Array<String>? = null

    /**
     * Set in onAttach; told through onViewReady once this page's view has been inflated and its
     * title set.
     */
    private var host: ViewerHost? = null
    /**
     * The Arabic font file, picked by API level: above 31 the v2 file is used. Both Arabic display
     * modes load it through TypefaceCache by this name.
     */
    private val fontFileName: String = if (Build.VERSION.SDK_INT > 31) "me_quran_v2.ttf" else "me_quran.ttf"
    interface ViewerHost {
        fun onViewReady()
    }

    /**
     * The cast throws ClassCastException if the activity doesn't implement ViewerHost.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        host = activity as ViewerHost
    }

    /**
     * Tints by menu position, not id: item 3 is taken as the favourite icon and item 0 as the
     * repeat icon, so the menu must keep at least four items in that order. The colour is read
     * from R.style.AppTheme, not the current theme, and getColor falls back to 0, fully
     * transparent, when the attribute is missing.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (favourite) {
            val markItem = menu.getItem(3)
            val drawable = markItem.icon
            if (drawable != null) {
                val attributes = requireContext().obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorAccent))
                val color = attributes.getColor(0, 0)
                attributes.recycle()
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        } else {
            val markItem = menu.getItem(3)
            val drawable = markItem.icon
            drawable?.clearColorFilter()
        }
        // Repeat state lives on ViewerActivity, so every page shows the same repeat tint; with any
        // other host the as? cast yields null and the icon is cleared.
        if ((activity as? ViewerActivity)?.isRepeat == true) {
            val markItem = menu.getItem(0)
            val drawable = markItem.icon
            if (drawable != null) {
                val attributes = requireContext().obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorAccent))
                val color = attributes.getColor(0, 0)
                attributes.recycle()
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        } else {
            val markItem = menu.getItem(0)
            val drawable = markItem.icon
            drawable?.clearColorFilter()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val startTime = SystemClock.uptimeMillis()
        val view = inflater.inflate(R.layout.layout_singledualistview, container, false)
        val args = arguments
        // A missing arguments bundle and a missing id both fall back to 0.
        val idnum = args?.getInt("idnum", 0) ?: 0
        dua = DuaDetail(idnum)
        searchWords = args?.getString("Search")?.split(" ")?.toTypedArray()
        duaName = dua.duaNameWithNumber
        // Keying the view model by the dua id gives each dua its own instance in the activity's
        // store. A page recreated with its activity then finds its rows already loaded.
        duaViewModel = ViewModelProvider(activity as FragmentActivity, DuaViewModelFactory()).get(idnum.toString(), DuaViewModel::class.java)

        recyclerView = view.findViewById(R.id.rv)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        with(duaViewModel) {
            val duaglobalid = dua.duaglobalid
            // Load the rows only once per view model
            if (detailData.value == null) {
                // The scope takes its Job from viewModelJob rather than from this fragment, and
                // runs the load on the IO dispatcher; detailData then delivers the rows to the
                // observer below.
                CoroutineScope(Dispatchers.IO + viewModelJob).launch {
                    loadDetail(duaglobalid)
                }
            }
            // Observing with viewLifecycleOwner stops delivery when the view is destroyed.
            // LiveData replays its current value, so a page whose rows were already loaded gets
            // its adapter straight away.
            detailData.observe(viewLifecycleOwner, Observer(::assignAdapter))
        }

        val tvTitle = view.findViewById<TextView>(R.id.tvDuaTitle)
        // The title is highlighted with the same search words as the rows.
        tvTitle.text = highlightSearch(duaName)
        host?.onViewReady()

        Timber.d("Time sdf %d onCreateView %s ms", idnum, (SystemClock.uptimeMillis() - startTime))
        return view
    }

    // Unregisters this fragment from the event bus
    override fun onDestroyView() {
        super.onDestroyView()
        // The register call in onStart is guarded by isRegistered, so with this call the fragment
        // holds at most one registration at a time.
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation closes the whole viewer activity, not just this page.
            android.R.id.home -> {
                val activity = activity
                activity?.finish()
                true
            }
            R.id.action_share -> {
                val activity = requireContext()
                // adapter is lateinit, so this needs the rows to have been delivered. The text
                // comes from DuaAdapter.shareText over every row.
                val wholeDua = adapter.shareText()
                val view = requireActivity().findViewById<View>(android.R.id.content)
                val options = arrayOf<CharSequence>(activity.getString(R.string.share_image), activity.getString(R.string.share_text))
                val duaNumber = dua.visibleDuaNumber
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.share_dua))
                // The options are image first, then text. ShareDialogListener gets the tapped
                // index among these two, plus the dua, its number, the full text and the
                // activity's content view.
                val listener = ShareDialogListener(activity, duaNumber, dua, wholeDua, view)
                builder.setItems(options, listener)
                val dialog = builder.create()
                // Styled as a bottom sheet: pinned to the bottom, with the bottom-sheet animation
                // and the style's background colour.
                dialog.window!!.attributes.gravity = Gravity.BOTTOM
                dialog.window!!.setWindowAnimations(R.style.BottomSheetDialogAnimation)
                val attributes = activity.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.colorBackground))
                val color = attributes.getColor(0, 0)
                attributes.recycle()
                dialog.window!!.setBackgroundDrawable(ColorDrawable(color))
                dialog.show()
                // Set after show(), once the window is on screen, to stretch it to full width with
                // its height following the content.
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                true
            }
            R.id.action_copy -> {
                val activity = requireContext()
                val wholeDua = adapter.shareText()
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets the same text as sharing, including the app name header and
                // the closing lines.
                val clip = ClipData.newPlainText("Copy", wholeDua)
                clipboard.setPrimaryClip(clip)
                Analytics.logEvent("dua_copied")
                Toast.makeText(activity, R.string.text_copy, Toast.LENGTH_SHORT).show()
                true
            }
            R.id.action_favourite -> {
                val activity = requireContext()
                // Shared by the folder list and the create-folder button, so both paths update the
                // field, the icon and other listeners in the same way. The state is reread from
                // the bookmarks instead of flipped, so it matches what is stored after any change;
                // the toast appears only when the dua is no longer bookmarked.
                val callback = object : FavouriteListener {
                    override fun onChanged() {
                        favourite = App.app.bookmarks.isBookmarked(this@DuaViewerFragment.dua)
                        if (favourite) {
                            val drawable = item.icon
                            if (drawable != null) {
                                val attributes = context!!.obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorAccent))
                                val color = attributes.getColor(0, 0)
                                attributes.recycle()
                                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                            }
                        } else {
                            item.icon?.clearColorFilter()
                            Toast.makeText(context, getString(R.string.duaremoved), Toast.LENGTH_SHORT).show()
                        }
                        // BookmarksChangedEvent is posted after every change, whatever the new
                        // state.
                        EventBus.getDefault().post(BookmarksChangedEvent(null))
                    }
                }
                val folders = App.app.bookmarks.folders
                val recyclerView = RecyclerView(activity, null)
                recyclerView.layoutManager = LinearLayoutManager(activity)
                // 16 dp in pixels: densityDpi / 160 is the density scale, so at 480 dpi this is 16
                // × 3 = 48 px of bottom padding.
                val space = (16 * (activity.resources.displayMetrics.densityDpi / 160F)).toInt()
                recyclerView.setPadding(0, 0, 0, space)
                Analytics.logEvent("save_bookmark_viewed")
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.menu_bookmarks))
                builder.setView(recyclerView)
                builder.setPositiveButton(R.string.create_new, FolderEditorDialogListener(activity,
                    dua, callback))
                val dialog = builder.create()
                // The adapter gets the list view itself and the same callback as the create
                // button.
                recyclerView.adapter = FolderAdapter(activity, folders, dua, recyclerView, callback)
                dialog.window!!.attributes.gravity = Gravity.BOTTOM
                dialog.window!!.setWindowAnimations(R.style.BottomSheetDialogAnimation)
                val attributes = activity.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.colorBackground))
                val color = attributes.getColor(0, 0)
                attributes.recycle()
                dialog.window!!.setBackgroundDrawable(ColorDrawable(color))
                dialog.show()
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                true
            }
            R.id.repeatMenu -> {
                // The plain cast throws unless the context is a ViewerActivity. Looping is set
                // only when the activity has a current audio, and mediaPlayer is then taken as
                // non-null.
                val activity = context as ViewerActivity
                activity.isRepeat = !activity.isRepeat
                val repeat = activity.isRepeat
                if (activity.currentAudio != null) {
                    AudioPlayer.mediaPlayer!!.isLooping = repeat
                }
                // The icon follows the activity's repeat state, which every page shares.
                if (!repeat) {
                    item.icon?.clearColorFilter()
                } else {
                    val drawable = item.icon
                    if (drawable != null) {
                        val attributes = requireContext().obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorAccent))
                        val color = attributes.getColor(0, 0)
                        attributes.recycle()
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                }
                repeating = !repeating
                true
            }
            else -> true
        }
    }

    override fun onResume() {
        val startTime = SystemClock.uptimeMillis()
        if (userVisibleHint) {
            val folders = App.app.bookmarks.folders
            if ((folders?.size ?: 0) != 0) {
                val context = requireContext()
                addBookmark(context, dua, App.app.bookmarks.folders[0])
            }
        }
        Timber.d("% ms",(SystemClock.uptimeMillis()-startTime).toString())
        super.onResume()
    }

    /**
     * Each scale event multiplies the cached sizes by the gesture's factor and clamps them to the
     * seekbar ranges from resources. For example, Arabic 30 with a factor of 1.1 gives 33, which
     * is kept if the maximum is at least 33. Both sizes are saved together, and only when the
     * clamped Arabic size differs from the stored one. EventBus delivers on the posting thread by
     * default, so onEvent refreshes the cached sizes before the next scale event.
     */
    private val scaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // toInt truncates, so a factor just above 1 can leave a size unchanged: 30 × 1.02 =
            // 30.6 becomes 30.
            val nextArabic = (arabicFontSize * detector.scaleFactor).toInt()
            val nextTranslation = (translationFontSize * detector.scaleFactor).toInt()
            val minArabic = resources.getInteger(R.integer.SeekbarArabic_min)
            val maxArabic = resources.getInteger(R.integer.SeekbarArabic_max)
            val minTranslation = resources.getInteger(R.integer.SeekbarTrans_min)
            val maxTranslation = resources.getInteger(R.integer.SeekbarTrans_max)
            // Taking the max of the minimum and the min of the size and the maximum keeps the
            // value inside both bounds.
            val finalArabicSize = max(minArabic, min(nextArabic, maxArabic))
            val finalTransSize = max(minTranslation, min(nextTranslation, maxTranslation))
            if (AppPreferences.fontSizeArabic != finalArabicSize) {
                AppPreferences.fontSizeArabic = finalArabicSize
                val arabicEditor = AppPreferences.prefs.edit()
                arabicEditor.putInt("fontSizeArabic", finalArabicSize)
                arabicEditor.apply()
                AppPreferences.fontSizeTranslation = finalTransSize
                val translationEditor = AppPreferences.prefs.edit()
                translationEditor.putInt("fontSizeTranslation", finalTransSize)
                translationEditor.apply()
                EventBus.getDefault().post(FontSizeChangedEvent())
            }
            return true
        }
    }

    override fun onStart() {
        super.onStart()
        val startTime = SystemClock.uptimeMillis()
        // Registers this fragment with the event bus, once for the life of its view
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The bookmark state and font sizes are reread on every start, so changes made while the
        // page was stopped show up when it returns.
        favourite = App.app.bookmarks.isBookmarked(dua)
        Timber.d("Favourite $dua $favourite")
        // Requesting the menu here lets onCreateOptionsMenu tint the icons with the favourite
        // value just read.
        setHasOptionsMenu(true)
        arabicFontSize = AppPreferences.fontSizeArabic
        translationFontSize = AppPreferences.fontSizeTranslation

        val context = context
        // Without an attached context, no scale detector is made, and ViewerTouchListener gets null.
        val scaleDetector = if (context != null) ScaleGestureDetector(context, scaleListener) else null
        // Both detectors are rebuilt on each start and handed to ViewerTouchListener, which
        // becomes the recycler view's touch listener.
        gestureDetector = GestureDetector(context, ViewerTapListener(this))
        recyclerView?.setOnTouchListener(ViewerTouchListener(scaleDetector, this))

        // 150 raw pixels of bottom padding, not scaled by density. With clipToPadding off, rows
        // still draw into that padding, so the last row can scroll up clear of the bottom edge.
        recyclerView?.setPadding(0, 0, 0, 150)
        recyclerView?.setClipToPadding(false)
        Timber.d("%s ms", (SystemClock.uptimeMillis()-startTime).toString())
    }

    /**
     * Set by assignAdapter on each delivery of rows; a new delivery replaces it with a fresh
     * adapter.
     */
    lateinit var adapter: DuaAdapter

    private fun assignAdapter(items: List<DuaRow>) {
        // requireContext throws if rows arrive while the fragment is detached.
        adapter = DuaAdapter(requireContext(), items)
        recyclerView?.adapter = adapter
    }


    /**
     * Every page registered on the bus receives this, so a pinch on one page resizes all of them.
     * notifyDataSetChanged rebinds every row, and binding reads the refreshed sizes.
     */
    @Subscribe
    fun onEvent(event: FontSizeChangedEvent) {
        arabicFontSize = AppPreferences.fontSizeArabic
        translationFontSize = AppPreferences.fontSizeTranslation
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns a copy of text with an accent-coloured background over each case-insensitive
     * occurrence of each search word. Pattern.quote makes each word match literally, so "a.b"
     * doesn't treat the dot as any character. With text "Morning dua" and search "morn", the match
     * runs from 0 to 4; "i" follows it, so the span covers 0 to 5, "Morni". A
     * StringIndexOutOfBoundsException ends the loop and keeps the spans set so far.
     */
    private fun highlightSearch(text: String?): SpannableString {
        val spannableString = SpannableString(text)
        if (searchWords != null) {
            try {
                for (search in searchWords!!) {
                    val matcher = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE).matcher(text)
                    while (matcher.find()) {
                        val attributes = requireContext().obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorAccent))
                        val color = attributes.getColor(0, 0)
                        attributes.recycle()
                        val span = BackgroundColorSpan(color)
                        // The highlight takes one extra character unless a space or the end of
                        // the text follows the match.
                        val endIndex = if (matcher.end() == text!!.length || text[matcher.end()] == ' ') matcher.end() else matcher.end() + 1
                        spannableString.setSpan(span, matcher.start(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            } catch (e: StringIndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }
        return spannableString
    }

    /**
     * Inner class, so binding reads the fragment's current font sizes and search words directly.
     * Each item is one DuaRow, and shareText joins all of them.
     */
    inner class DuaAdapter(internal val context: Context, private val items: List<DuaRow>) : RecyclerView.Adapter<DuaAdapter.DuaViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DuaViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.singledua_row, parent, false)
            return DuaViewHolder(view)
        }

        override fun onBindViewHolder(holder: DuaViewHolder, position: Int) {
            bindDuaToHolder(holder, items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Holds the seven child views of one singledua_row, found once per holder rather than on
         * each bind.
         */
        inner class DuaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val topText: TextView = itemView.findViewById(R.id.tvTop)
            val arabicText: TextView = itemView.findViewById(R.id.tvArabic)
            val translationText: TextView = itemView.findViewById(R.id.tvTranslation)
            val transliterationText: TextView = itemView.findViewById(R.id.tvTransliteration)
            val bottomText: TextView = itemView.findViewById(R.id.tvBottom)
            val referenceText: TextView = itemView.findViewById(R.id.tvReference)
            val wordByWordLayout: FlowLayout = itemView.findViewById(R.id.flWordByWord)
        }

        /**
         * Every view's visibility is set on each path, because holders are recycled and may still
         * show a previous row's state. With word-by-word mode on and words present, the flow
         * layout replaces the Arabic text; otherwise the Arabic text is used and the flow layout
         * is hidden.
         */
        private fun bindDuaToHolder(holder: DuaViewHolder, item: DuaRow) {
            with(holder) {
                // The header and footer are 2 units smaller than the translation: with a
                // translation size of 18 they come out at 16.
                bindText(topText, item.header) { it.textSize = (translationFontSize - 2).toFloat() }
                App.app
                val words = item.words
                if (AppPreferences.wordByWord && words != null && words.isNotEmpty()) {
                    setupWordByWord(wordByWordLayout, words)
                    arabicText.visibility = View.GONE
                } else {
                    val arabic = item.arabic
                    if (arabic.isNotEmpty()) {
                        arabicText.textSize = arabicFontSize.toFloat()
                        arabicText.typeface = TypefaceCache.loadTypeface(context, fontFileName)
                        arabicText.text = arabic
                        Timber.d("Dua text %s", arabic)
                        if (words != null && words.isNotEmpty()) {
                            // Every space-separated Arabic word gets a clickable span for its word entry
                            val spannable = SpannableString(arabic)
                            val spanStart = SystemClock.uptimeMillis()
                            val plain = spannable.toString()
                            var wordStart = 0
                            var wordIndex = 0
                            // Each word gets a span, the last one ending at the end of the text, and
                            // at most words.size of them. For "A B C" with 3 entries, "A" gets 1,
                            // "B" gets 2 and "C" gets 3.
                            while (true) {
                                // After the last space, indexOf gives -1. While text remains, that
                                // is replaced by the text's end so the last word still gets a
                                // span; once wordStart passes the end, it stays -1 and ends the
                                // loop. For "A B" the spans are 0–1 and 2–3, then wordStart 4
                                // exceeds the length 3 and the loop stops.
                                val space = plain.indexOf(' ', wordStart).let { if (it < 0 && wordStart < plain.length) plain.length else it }
                                if (space < 0 || wordIndex >= words.size) {
                                    break
                                }
                                wordIndex++
                                val attributes = context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorPrimaryLight))
                                val color = attributes.getColor(0, 0)
                                attributes.recycle()
                                // SPAN_INCLUSIVE_INCLUSIVE lets a span grow over text inserted at
                                // either of its edges.
                                spannable.setSpan(WordClickableSpan(context, words, wordIndex, color), wordStart, space, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                                wordStart = space + 1
                            }
                            Timber.d("Time Araddclickpart %d", SystemClock.uptimeMillis() - spanStart)
                            arabicText.text = spannable
                        } else {
                            arabicText.text = arabic
                        }
                        // Created on the first bind and then shared by all Arabic views.
                        if (ClickMovementMethod.instance == null) {
                            ClickMovementMethod.instance = ClickMovementMethod()
                        }
                        arabicText.movementMethod = ClickMovementMethod.instance
                        arabicText.visibility = View.VISIBLE
                    } else {
                        arabicText.visibility = View.GONE
                    }
                    wordByWordLayout.visibility = View.GONE
                }

                val translation = item.translation
                if (translation.isNotEmpty()) {
                    translationText.visibility = View.VISIBLE
                    translationText.text = translation
                    translationText.textSize = translationFontSize.toFloat()
                } else {
                    translationText.visibility = View.GONE
                }
                if (AppPreferences.transliteration) {
                    var transliteration = item.transliteration
                    if (transliteration.isNotEmpty()) {
                        // Strips the <u> tags and remembers the ranges they enclosed
                        val underlines = LinkedList<IntArray>()
                        var index = 0
                        while (true) {
                            index = transliteration.indexOf("<u>", index)
                            if (index == -1) {
                                break
                            }
                            // end is where the closing tag will start once the three characters of
                            // "<u>" before it are removed, so it marks the end of the range in the
                            // stripped text. For "ab<u>cd</u>e", "<u>" is at 2 and "</u>" at 7, so
                            // end is 4 and the range 2–4 covers "cd" in "abcde".
                            val end = transliteration.indexOf("</u>", index) - 3
                            if (end == -1) {
                                break
                            }
                            // replaceFirst removes the first remaining pair, which is the one just
                            // found, because earlier pairs are already gone.
                            transliteration = transliteration.replaceFirst("<u>", "").replaceFirst("</u>", "")
                            underlines.add(intArrayOf(index, end))
                            // The next search starts at the end of this range in the stripped
                            // text.
                            index = end
                        }
                        val spannable = SpannableString(transliteration)
                        for (range in underlines) {
                            spannable.setSpan(UnderlineSpan(), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        transliterationText.visibility = View.VISIBLE
                        transliterationText.text = spannable
                        // Same size rule as the header: 2 units below the translation.
                        transliterationText.textSize = (translationFontSize - 2).toFloat()
                    } else {
                        transliterationText.visibility = View.GONE
                    }
                } else {
                    transliterationText.visibility = View.GONE
                }
                bindText(bottomText, item.footer) { it.textSize = (translationFontSize - 2).toFloat() }
                if (AppPreferences.reference) {
                    referenceText.visibility = View.VISIBLE
                    val reference = item.reference
                    if (reference.isNotEmpty()) {
                        referenceText.text = reference
                        // 5 units below the translation size. ActionClickListener gets the
                        // fragment, the row and this adapter.
                        referenceText.textSize = (translationFontSize - 5).toFloat()
                        referenceText.setOnClickListener(ActionClickListener(this@DuaViewerFragment,
                            item, this@DuaAdapter, 1))
                    } else {
                        referenceText.visibility = View.GONE
                    }
                } else {
                    referenceText.visibility = View.GONE
                }
            }
        }

        /**
         * Shows tv with the text highlighted for the search words, or hides it when the text is
         * null or empty. block runs only in the shown case, before the text is set, so it can size
         * the view.
         */
        private fun bindText(tv: TextView, text: String?, block: (tv: TextView) -> (Unit)) {
            with(tv) {
                if (text?.isNotEmpty() == true) {
                    visibility = View.VISIBLE
                    block(this)
                    this.text = highlightSearch(text)
                } else
                    visibility = View.GONE
            }
        }

        /**
         * Joins the app name, the "Dua" label with the name, and each row's parts in the order
         * header, Arabic, translation, transliteration with its <u> tags removed, footer and
         * reference, separated by blank lines. It ends with the get-app text and link and a
         * hashtag. Empty parts still leave their blank lines.
         */
        fun shareText(): String {
            val wholeText = StringBuilder(context.getString(R.string.app_name))
                .append("\n")
                .append("\n")

            // with switches the receiver, so getString and duaName resolve on the fragment.
            with(this@DuaViewerFragment) {
                wholeText.append("${getString(R.string.Dua)}${duaName}")
                    .append("\n")
                items.forEach {
                    wholeText.append(
                        buildString {
                            append(it.header).append("\n").append("\n")
                                .append(it.arabic).append("\n").append("\n")
                                .append(it.translation).append("\n").append("\n")
                                .append(it.transliteration.replace("(<u>|</u>)".toRegex(), "")).append("\n").append("\n")
                                .append(it.footer).append("\n").append("\n")
                                .append(it.reference)
                        }
                    )
                }
                wholeText.append("\n")
                    .append("\n")
                    .append(getString(R.string.getApp)).append(" ").append(getString(R.string.playstore_shorten))
                    .append("\n").append("\n").append("#ExampleStudio")
            }
            return wholeText.toString()
        }

        /**
         * Fills the flow layout with one BilingualWordView per entry of script, reusing the
         * children this holder built for an earlier row. Views are only added, never removed;
         * extra ones left from a longer earlier row are hidden. Each entry is read as Arabic at
         * index 0 and translation at index 1, and a null entry gives a view with both set to null.
         */
        fun setupWordByWord(wordByWordLayout: FlowLayout, script: Array<Array<String>?>) {
            val startT = SystemClock.uptimeMillis()
            val wordCount = script.size
            var localT = SystemClock.uptimeMillis()
            Timber.d("%sms", (SystemClock.uptimeMillis() - localT).toString())
            localT = SystemClock.uptimeMillis()

            // Padding and background shared by all word views
            val ctx = this@DuaViewerFragment.context!!
            // 5 dp in pixels, by the same density formula as in the bookmark dialog: 15 px at 480
            // dpi.
            val pad = (5 * (ctx.resources.displayMetrics.densityDpi / 160F)).toInt()

            // The resource id of the selectable item background from the style, or 0 if the style
            // lacks it.
            val attrs = ctx.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.selectableItemBackground))
            val rippleRes = attrs.getResourceId(0, 0)
            attrs.recycle()


            // Reuse existing children
            while (wordByWordLayout.childCount < wordCount) {
                val word = BilingualWordView(ctx)
                word.setPadding(pad, 0, pad, pad)
                word.setBackgroundResource(rippleRes)
                wordByWordLayout.addView(word)
            }

            Timber.d("Time gerWord3 addviews %s ms", (SystemClock.uptimeMillis() - localT).toString())
            localT = SystemClock.uptimeMillis()


            for (i in 0 until wordCount) {
                val word = wordByWordLayout.getChildAt(i) as BilingualWordView
                // Size and typeface are set on every bind, so font changes also reach reused
                // views.
                word.setTextSize(arabicFontSize)
                word.setTypeface(TypefaceCache.loadTypeface(ctx, fontFileName))

                val wordData = script[i]
                val arabic = wordData?.get(0)
                val translation = wordData?.get(1)

                // !== compares references, so the view's layout is cleared and relaid out whenever
                // it gets a different String object, even one with equal text.
                if (word.arabicWord !== arabic) {
                    word.layout = null
                    word.requestLayout()
                    word.invalidate()
                }
                word.arabicWord = arabic
                word.translationWord = translation
                word.visibility = View.VISIBLE
            }

            Timber.d("Time getWord3 setwords %s ms", (SystemClock.uptimeMillis() - localT).toString())


            // Hide extra views instead of removing
            for (i in wordCount until wordByWordLayout.childCount) {
                wordByWordLayout.getChildAt(i).visibility = View.GONE
            }

            wordByWordLayout.visibility = View.VISIBLE

            Timber.d("Time getwordword3 row % ms", (SystemClock.uptimeMillis() - startT).toString())
        }

    }
}
