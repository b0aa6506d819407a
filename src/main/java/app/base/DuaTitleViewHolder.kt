/*
 * Holds the title and number text views of a dua title row for the expandable list.
 */
package app.base

import android.view.View
import android.widget.TextView
import expandable.BaseViewHolder
import app.model.DuaChild
import com.veltenia.hisnulmuslimbn.R

class DuaTitleViewHolder(view: View) : BaseViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.tvDuaTitle)
    val numberView: TextView = itemView.findViewById(R.id.tvDuanum)
}
