/*
 * Binds an expandable list of DuaParent groups and their DuaChild items to RecyclerView rows
 * through ExpandableAdapter. Group rows come from dualist_item and child rows from
 * dualist_childitem. Each row's number label is tinted from the R.array.catcolors palette
 * according to viewType and category. Child rows and single-child groups get click listeners that
 * receive this adapter, and openViewer starts ViewerActivity with the list's viewType, category
 * and book.
 */
package app.base

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.DuaDatabase
import app.model.DuaChild
import app.model.DuaParent
import expandable.BaseSelectableViewHolder
import expandable.BaseViewHolder
import expandable.ExpandableAdapter
import bookmark.PlayClickListener
import app.model.BookRef
import app.model.CategoryInfo
import app.bookmark.NumberFormatter
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import timber.log.Timber

class DuaListAdapter(
    private val context: Context,
    parents: ArrayList<DuaParent>,
    val viewType: Int,
    val category: CategoryInfo?
) : ExpandableAdapter<DuaParent, Any>(parents) {
    /**
     * Read once at construction; indexes into it come from colorIndex values or from category
     * positions.
     */
    private val categoryColors: IntArray = context.resources.getIntArray(R.array.catcolors)

    override fun onCreateGroupViewHolder(parentViewGroup: RecyclerView): BaseSelectableViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dualist_item, parentViewGroup, false)
        return DuaChildViewHolder(context, view)
    }

    override fun onCreateChildViewHolder(childViewGroup: RecyclerView): BaseViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dualist_childitem, childViewGroup, false)
        return DuaTitleViewHolder(view)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun openViewer(idnum: Int, subname: String?) {
        val viewer = Intent(context, ViewerActivity::class.java)
        viewer.putExtra("idnum", idnum)
        viewer.putExtra("viewType", viewType)
        viewer.putExtra("CATEGORY", category)
        viewer.putExtra("subcategory_name", subname)
        // The book reference is built from the first group's bookId with an empty second argument,
        // so the list must be non-empty when this runs.
        viewer.putExtra("book_id", BookRef(items[0].bookId, ""))
        context.startActivity(viewer)
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, child: Any?) {
        val childViewHolder = holder as DuaTitleViewHolder
        val dua = child as DuaChild
        // Joins the group and dua numbers with a dot, so group 3, dua 2 gives 3.2 in whatever
        // digits NumberFormatter produces.
        val number = NumberFormatter.format(dua.groupNumber) + "." + NumberFormatter.format(dua.number)
        childViewHolder.numberView.text = number
        childViewHolder.titleView.text = dua.title

        applyColorFilter(childViewHolder.numberView, dua.colorIndex)

        // The parent group's title is handed to the click listener along with the dua.
        val categoryName = items[groupPosition].title
        childViewHolder.itemView.setOnClickListener(SubCategoryClickListener(this, dua, categoryName))
    }

    override fun onBindGroupViewHolder(
        holder: BaseSelectableViewHolder?,
        groupPosition: Int,
        group: DuaParent
    ) {
        val viewHolder = holder as DuaChildViewHolder
        viewHolder.numberView.text = NumberFormatter.format(group.number)
        viewHolder.titleView.text = group.title

        applyColorFilter(viewHolder.numberView, group.colorIndex)

        // a group with a single dua opens it directly
        if(group.children.size == 1) {
            viewHolder.itemView.setOnClickListener(
                PlayClickListener(
                    this, 1, group.children[0]
                ))
        }
    }


    private fun applyColorFilter(view: TextView, index: Int){

        try {
            // viewType 1 tints every label with the selected category's colour, found from the
            // position of the category id in DuaDatabase.categoryOrder; for example, position 2
            // picks categoryColors[2]. Other view types use each item's own colorIndex.
            if (viewType == 1) {
                if(category != null){
                    val categoryIndex = DuaDatabase.categoryOrder.indexOf(category.id)
                        view.background.setColorFilter(categoryColors[categoryIndex], PorterDuff.Mode.SRC_IN)
                }
            } else {
                view.background?.setColorFilter(categoryColors[index], PorterDuff.Mode.SRC_IN)
            }
        } catch (ex: Exception) {
            // An index outside the palette, including -1 when the id is not in categoryOrder,
            // throws and is only logged, which leaves the label untinted.
            Timber.e(ex)
        }
    }

}
