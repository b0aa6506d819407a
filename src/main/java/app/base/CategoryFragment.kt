/*
 * Shows the dua categories as a two-column grid of icon and title cards. The grid data is rebuilt
 * in onStart from the categories string array. Each title is paired by position with an id from
 * categoryOrder and an icon from categoryIcons, and a fresh adapter is attached each time. Each
 * card's tap is handed to CategoryClickListener with this fragment and the category.
 */
package app.base

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.DuaDatabase.Companion.categoryIcons
import app.download.DuaDatabase.Companion.categoryOrder
import app.model.CategoryInfo
import app.ui.CategoryClickListener
import logging.AppLogger
import com.veltenia.hisnulmuslimbn.R

class CategoryFragment : Fragment() {
    lateinit var categoryList: RecyclerView
    private val categories = ArrayList<CategoryInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLogger.log("CategoryFragment onCreateView called")
        val view = inflater.inflate(R.layout.category, container, false)

        // Resets the activity's header and frame to full width and content height; either call is
        // skipped if its view is not found.
        activity?.findViewById<LinearLayout>(R.id.llCatHeader)?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        activity?.findViewById<FrameLayout>(R.id.frame)?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onStart() {
        super.onStart()
        val startTime = SystemClock.uptimeMillis()

        activity?.let {
            val catArray = it.resources.getStringArray(R.array.categories)
            // Clearing first keeps repeated onStart calls, such as returning to this screen, from
            // duplicating entries.
            categories.clear()
            catArray.forEachIndexed { i, title ->
                val id = categoryOrder[i]
                val icon = categoryIcons[i]
                categories.add(CategoryInfo(title, id, icon))
            }
        }
        view?.let {
            categoryList = it.findViewById(R.id.rvMainCategory)
            categoryList.adapter = CategoryAdapter()
            categoryList.layoutManager = GridLayoutManager(activity, 2)
            val heightDivider = 8
            val totalvisible: Int = resources.displayMetrics.heightPixels / heightDivider
            // Logs how long the rebuild took, measured in uptime milliseconds since onStart began.
            AppLogger.log("Time category frag %s ms", (SystemClock.uptimeMillis() - startTime).toString())
        }
    }

    private inner class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
        override fun getItemCount() = categories.size

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val category = categories[holder.adapterPosition]

            holder.iconView.setImageResource(category.icon)
            holder.titleView.text = category.title
            holder.itemView.setOnClickListener(CategoryClickListener(this@CategoryFragment, 1, category))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_row, parent, false)
            //sets the transparency
            view.background.alpha = 130
            return CategoryViewHolder(view)
        }

        inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.tvCategoryText)
            val iconView: ImageView = itemView.findViewById(R.id.ivCategoryImage)
        }
    }
}
