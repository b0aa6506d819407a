/*
 * Shows a list of selectable tabs, one for all duas and one per book, above a holder that displays
 * the chosen DuaListFragment. onViewCreated builds the tabs and opens the first before attaching
 * the adapter, so currentTab is set before any row is bound. A tab tap reaches showTab through
 * ActionClickListener, which replaces the holder's fragment and records currentTab. The adapter is
 * then refreshed, so the current tab's title takes the theme text colour and the others take
 * colorPrimaryDark.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.BookRef
import com.veltenia.hisnulmuslimbn.R

class AllDuasFragment : Fragment() {
    companion object {
        const val DEFAULT_TAB = 0
    }

    /**
     * Set only by showTab; reading it before the first showTab throws, which is why binding waits
     * until a tab has been shown.
     */
    lateinit var currentTab: DuaTab

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_all_duas_tab_view, container, false)
    }

    override fun onViewCreated(mainView: View, savedInstanceState: Bundle?) {
        val tabs = ArrayList<DuaTab>()

        // view type 2 lists all duas, view type 4 lists the duas of one book
        tabs.add(DuaTab(2, resources.getString(R.string.all_dua), null))

        // Without an attached activity, only the all-duas tab is added.
        activity?.let {
            // Book ids are 1-based positions in the books array, so the third name gets BookRef(3,
            // name).
            it.resources.getStringArray(R.array.books).forEachIndexed { i, name ->
                val bookRef = BookRef(i + 1, name)
                tabs.add(DuaTab(4, name, bookRef))
            }
        }


        if (tabs.isNotEmpty()) {
            showTab(tabs.first())

            val recyclerView = mainView.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = DuaTabAdapter(tabs)
        }
    }

    fun showTab(tab: DuaTab) {
        currentTab = tab
        // Type 4 also passes the book as a parcelable for the list to use; any type other than 2
        // or 4 falls back to the all-duas list.
        val fragment = when (tab.viewType) {
            4 -> {
                DuaListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("viewType", tab.viewType)
                        putParcelable("book_id", tab.bookRef)
                    }
                }
            }
            2 -> {
                DuaListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("viewType", tab.viewType)
                    }
                }
            }
            else -> {
                DuaListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("viewType", 2)
                    }
                }
            }
        }
        // Uses the activity's fragment manager and replaces whatever sits in the holder. The
        // commit runs asynchronously, and nothing happens while the fragment has no activity.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.duaListFragmentHolder, fragment, null)
            ?.commit()
    }

    inner class DuaTabAdapter(val tabs: List<DuaTab>) :
        RecyclerView.Adapter<DuaTabAdapter.DuaTabViewHolder>() {

        override fun getItemCount() = tabs.size

        override fun onBindViewHolder(holder: DuaTabViewHolder, position: Int) {
            val tab = tabs[position]
            holder.titleView.text = tab.title
            // DEFAULT_TAB sends the click to the tab-switch branch of ActionClickListener.
            holder.titleView.setOnClickListener(ActionClickListener(this@AllDuasFragment, tab, this, DEFAULT_TAB))

            // DuaTab does not override equals, so this is an identity check against the exact
            // instance passed to showTab.
            if (currentTab == tab) {
                val ctx = context!!
                // Reads the colour from the AppTheme style, where a missing attribute yields 0,
                // and recycle releases the typed array.
                val array = ctx.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.textColor))
                val color = array.getColor(0, 0)
                array.recycle()
                holder.titleView.setTextColor(color)
            } else {
                val ctx = context!!
                val array = ctx.obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorPrimaryDark))
                val color = array.getColor(0, 0)
                array.recycle()
                holder.titleView.setTextColor(color)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DuaTabViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.main_dua_list_single_view, parent, false)
            return DuaTabViewHolder(view)
        }

        inner class DuaTabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        }
    }

    class DuaTab(val viewType: Int, val title: String, val bookRef: BookRef?)
}
