/*
 * Hosts a RecyclerView that lists dua groups through DuaListAdapter and picks its data source from
 * the "viewType" argument. onCreateView reads the arguments, builds the adapter over dataList and
 * attaches a ThemedFastScroller to the list by hand. onStart then asks DuaListViewModel to load
 * one category, all categories or a bookmark, and observes duaParents. Each emission goes through
 * DuaListObserver, which refills dataList and hands it to the adapter, so dataList and the adapter
 * must both exist before onStart.
 */
package app.base

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchFragmentBinding
import app.dualist.DuaListViewModel
import app.dualist.DuaListViewModelFactory
import app.model.DuaParent
import app.model.BookRef
import app.model.CategoryInfo
import app.widget.ThemedFastScroller
import com.veltenia.hisnulmuslimbn.R
import kotlin.math.max
import timber.log.Timber

/**
 * The "viewType" argument picks what onStart() loads: one category (1), all categories (2) or a bookmark
 * (4).
 */
class DuaListFragment : Fragment() {
    var binding: SearchFragmentBinding? = null
    lateinit var duaListViewModel: DuaListViewModel
    /**
     * Stays 2 when there are no arguments. The adapter keeps the value read in onCreateView even
     * if onStart later reads a different one.
     */
    var viewType = 2
    lateinit var adapter: DuaListAdapter
    /**
     * The adapter is given this same list instance, and DuaListObserver refills it in place.
     */
    val dataList = arrayListOf<DuaParent>()

    var selectedCategory: CategoryInfo? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val start = SystemClock.uptimeMillis()

        binding = SearchFragmentBinding.inflate(inflater, container)
        val factory = DuaListViewModelFactory(null)
        // The ViewModel is scoped to this fragment's own ViewModelStore, so each DuaListFragment
        // gets its own DuaListViewModel.
        duaListViewModel = ViewModelProvider(viewModelStore, factory).get(DuaListViewModel::class.java)

        val bundle = arguments
        bundle?.let {
            viewType = it.getInt("viewType")
            selectedCategory = it.getParcelable("CATEGORY")
            // The result is discarded; onStart() reads "book_id" again.
            it.getParcelable<BookRef>("book_id")
        }

        adapter = DuaListAdapter(requireContext(),dataList, viewType, selectedCategory)

        binding!!.recyclerView.let {
            it.adapter = adapter
        }

        binding!!.recyclerView.let {
            it.layoutManager = LinearLayoutManager(context)
        }


        val attributes = requireContext().obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorPrimary))
        val primaryColor = attributes.getColor(0, 0)
        attributes.recycle()
        // Scale is dpi over the 160 dpi baseline. For example, 480 dpi gives 3, so the scroller
        // width is 14 × 3 = 42 px.
        val scale = requireContext().resources.displayMetrics.densityDpi / 160f
        val width = 14f * scale
        val scroller = ThemedFastScroller(width, primaryColor)

        // attach the fast scroller to the list, detaching it from any previous one
        val listView = binding!!.recyclerView as RecyclerView?
        val attached = scroller.recyclerView
        // Runs only when the scroller is not already on this list. A scroller bound to another
        // RecyclerView first has its decoration, touch and scroll listeners and its pending hide
        // callback removed.
        if (attached !== listView) {
            val scrollListener = scroller.onScrollListener
            if (attached != null) {
                attached.removeItemDecoration(scroller)
                attached.removeOnItemTouchListener(scroller)
                attached.removeOnScrollListener(scrollListener)
                attached.removeCallbacks(scroller.hideRunnable)
            }
            scroller.recyclerView = listView
            if (listView != null) {
                scroller.thickness = listView.resources
                    .getDimensionPixelSize(R.dimen.fastscroll_default_thickness)
                val minimumRange = listView.resources
                    .getDimensionPixelSize(R.dimen.fastscroll_minimum_range)
                val margin = listView.resources
                    .getDimensionPixelOffset(R.dimen.fastscroll_margin)
                val verticalThumb = scroller.verticalThumbDrawable
                // Each thumb and track size is at least the fastscroll_default_thickness value, or
                // the drawable's intrinsic width if that is larger.
                scroller.verticalThumbWidth = max(scroller.thickness, verticalThumb.intrinsicWidth)
                val verticalTrack = scroller.verticalTrackDrawable
                scroller.verticalTrackWidth = max(scroller.thickness, verticalTrack.intrinsicWidth)
                scroller.horizontalThumbHeight =
                    max(scroller.thickness, scroller.horizontalThumbDrawable.intrinsicWidth)
                scroller.horizontalTrackHeight =
                    max(scroller.thickness, scroller.horizontalTrackDrawable.intrinsicWidth)
                scroller.scrollbarMinimumRange = minimumRange
                scroller.margin = margin
                // Thumb and track start fully opaque.
                verticalThumb.alpha = 255
                verticalTrack.alpha = 255
                val animator = scroller.showHideAnimator
                animator.addListener(scroller.AnimatorListener())
                animator.addUpdateListener(scroller.AnimatorUpdater())
                // Registering the scroller as item decoration, touch listener and scroll listener
                // lets it draw over the list, take drag gestures and follow scrolling.
                listView.addItemDecoration(scroller)
                listView.addOnItemTouchListener(scroller)
                listView.addOnScrollListener(scrollListener)
            }
        }

        // Logs the milliseconds spent in onCreateView, measured from start.
        Timber.d("Time DualistFrag ${viewType} oncreateview %s",SystemClock.uptimeMillis() - start)
        return binding!!.root
    }

    fun observeData(data: LiveData<List<DuaParent>>) {
        // Observation is tied to the view's lifecycle, and each call replaces the earlier
        // DuaListObserver with a new one.
        data.removeObservers(viewLifecycleOwner)
        data.observe(viewLifecycleOwner, DuaListObserver(this))
    }

    override fun onStart() {
        super.onStart()
        val bundle = arguments

        // Loading runs on every onStart, so returning to the fragment reloads the list; with no
        // arguments nothing is loaded.
        bundle?.let {
            viewType = it.getInt("viewType")
            when (viewType) {
                1 -> {
                    // A missing category or book_id, or any viewType other than 1, 2 or 4, leaves
                    // the list as it is.
                    it.getParcelable<CategoryInfo>("CATEGORY")?.let { category ->
                        selectedCategory = category
                        duaListViewModel.updateCategoryList(category)
                        observeData(duaListViewModel.duaParents)
                    }
                }
                2 -> {
                    // Clearing selectedCategory here does not change the adapter's category, which
                    // was fixed when the adapter was built.
                    selectedCategory = null
                    duaListViewModel.updateAllCategoryList()
                    observeData(duaListViewModel.duaParents)
                }
                4 -> {
                    it.getParcelable<BookRef>("book_id")?.let { id ->
                        duaListViewModel.updateBookmarkList(id)
                        observeData(duaListViewModel.duaParents)
                    }
                }
            }
        }
    }
}
