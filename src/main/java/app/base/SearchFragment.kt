/*
 * Lists the duas that match a query passed in the "Search" argument. onCreateView gets the
 * activity-scoped DuaListViewModel and attaches a SearchAdapter over duaItems. onStart starts the
 * search and observes searchResults through SearchResultObserver, which refills duaItems and sets
 * searchTerms. The adapter highlights those terms in each title. Tapping a row stores its position
 * in the companion fields and opens ViewerActivity.
 */
package app.base

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.num
import app.download.DuaDatabase
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import app.binding.SearchFragmentBinding
import dua.DuaChild
import app.dualist.DuaListViewModel
import app.dualist.DuaListViewModelFactory
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class SearchFragment : Fragment() {
    var searchQuery: String = ""
    var binding: SearchFragmentBinding? = null

    /**
     * The adapter and SearchResultObserver share this one list; the observer clears and refills it
     * in place.
     */
    val duaItems = ArrayList<DuaChild>()

    lateinit var adapter: SearchAdapter
    /**
     * Stays empty until SearchResultObserver sets it, so no highlighting is drawn before the first
     * result arrives.
     */
    var searchTerms: List<String> = emptyList()
    lateinit var duaListViewModel: DuaListViewModel
    val spanCount = 3

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SearchFragmentBinding.inflate(inflater, container)
        val factory = DuaListViewModelFactory(null)
        // The provider is scoped to the activity, so this fragment gets the same DuaListViewModel
        // instance as other users of that activity's provider.
        duaListViewModel = ViewModelProvider(requireActivity(), factory)[DuaListViewModel::class.java]

        adapter = SearchAdapter(requireContext(), duaItems)

        // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
        // qualified this is needed to reach the fragment's field.
        binding!!.recyclerView?.apply {
            adapter = this@SearchFragment.adapter
        }
        binding!!.recyclerView?.run {
            this.layoutManager =
                LinearLayoutManager(this@SearchFragment.context, LinearLayoutManager.VERTICAL, false)
        }

        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("search")
    }

    override fun onStart() {
        super.onStart()
        this.arguments?.let {
            // When the key is missing the query becomes a single space. When there are no
            // arguments at all it stays as it was.
            searchQuery = it.getString("Search") ?: " "
        }
        activity?.findViewById<LinearLayout>(R.id.llCatHeader)?.apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            layoutParams = params
        }

        with(duaListViewModel) {
            val search = this@SearchFragment.searchQuery
            scope.launch {
                // The search runs in the view model's scope. Its results arrive through
                // searchResults, not through a return value.
                searchDuas(search)
            }
            searchResults.observe(this@SearchFragment.viewLifecycleOwner, SearchResultObserver(this@SearchFragment))
        }
    }

    inner class SearchAdapter(
        private val context: Context,
        val searchDuaItemList: ArrayList<DuaChild>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Category colours, indexed by a category's position in DuaDatabase.categoryOrder.
         */
        private val colors: IntArray = context.resources.getIntArray(R.array.catcolors)
        override fun getItemCount() = searchDuaItemList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as DuaTitleViewHolder
            val item = searchDuaItemList[position]


            // The label is point, plus a dot and subPoint when subPoint is above zero. Point 12
            // with subPoint 3 gives num() of 12, then ".", then num() of 3; subPoint 0 gives only
            // num() of 12.
            val number = "${item.point.num()}${if (item.subPoint > 0) ".${item.subPoint.num()}" else ""}"
            holder.numberView.text = number
            val currentText = item.title

            val spannable = SpannableString(currentText)
            try {
                for (str in searchTerms) {
                    // search terms are matched literally, not as regular expressions
                    val matcher = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE).matcher(currentText)

                    // Every match of every term gets its own span, so overlapping terms stack
                    // their highlights.
                    while (matcher.find()) {
                        val attr = intArrayOf(R.attr.colorAccent)
                        // Reads colorAccent from AppTheme, falling back to 0. recycle returns the
                        // TypedArray once the colour is read.
                        val typedArray = context.obtainStyledAttributes(R.style.AppTheme, attr)
                        val color: Int = typedArray.getColor(0, 0)
                        typedArray.recycle()

                        spannable.setSpan(
                            BackgroundColorSpan(color),
                            matcher.start(),
                            if (matcher.end() == currentText.length || currentText[matcher.end()] == ' ') {
                                matcher.end()
                            } else {
                                matcher.end() + 1
                            },
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            } catch (e: StringIndexOutOfBoundsException) {
                e.printStackTrace()
            }

            holder.titleView.text = spannable
            // A category of 0 or less leaves the number background uncoloured.
            if (item.category > 0) {
                val index = DuaDatabase.categoryOrder.indexOf(item.category)
                holder.numberView.background.setColorFilter(
                    colors[index],
                    PorterDuff.Mode.SRC_IN
                )
            }
            holder.itemView.setOnClickListener {
                // postValue hands the id to the LiveData asynchronously. The companion fields
                // below are set directly.
                this@SearchFragment.duaListViewModel.currentSelectedId.postValue(item.id)
                POINT = item.point
                SUBPOINT = item.subPoint
                CATEGORY = item.category
                navigate(R.id.action_searchFragment_to_pageFragment)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.dualist_item,
                parent,
                false
            )
            return DuaTitleViewHolder(view)
        }

    }

    companion object {
        @JvmField
        val defaultIndex = 0
        /**
         * These fields are shared across all SearchFragment instances. A row tap writes them and
         * navigate reads them.
         */
        var POINT = 0
        var SUBPOINT = 0
        var CATEGORY = 0
    }

    /**
     * Opens the viewer on the tapped result (POINT, SUBPOINT), paging through all results with
     * the search words highlighted.
     */
    fun navigate(actionId: Int) {
        startActivity(Intent(requireContext(), ViewerActivity::class.java)
            .putExtra("group", POINT).putExtra("child", SUBPOINT)
            .putExtra("viewType", 3)
            .putExtra("Search", searchQuery)
            .putExtra("duaLists", duaItems.joinToString(",", transform = SearchIdExtractor))
            .putExtra("source", "Search"))
    }
}
