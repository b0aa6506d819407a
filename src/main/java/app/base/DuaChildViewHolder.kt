/*
 * Holds the title and number views for a selectable dua row. When onExpansionToggled reports
 * visible as false, the row gets a solid colorPrimary background from AppTheme. When it reports
 * true, the row gets the theme's selectableItemBackground drawable.
 */
package app.base

import android.content.Context
import android.view.View
import android.widget.TextView
import expandable.BaseSelectableViewHolder
import app.model.DuaChild
import app.model.DuaParent
import com.veltenia.hisnulmuslimbn.R

class DuaChildViewHolder(private val context: Context, view: View) : BaseSelectableViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.tvDuaTitle)
    val numberView: TextView = itemView.findViewById(R.id.tvDuanum)

    override fun onExpansionToggled(visible: Boolean) {
        if (!visible) {
            val array = context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorPrimary))
            val color = array.getColor(0, 0)
            array.recycle()
            itemView.setBackgroundColor(color)
        } else {
            val array = context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.selectableItemBackground))
            // A resource id of 0 from a missing attribute clears the background.
            val attrId = array.getResourceId(0, 0)
            array.recycle()
            itemView.setBackgroundResource(attrId)
        }
    }
}
