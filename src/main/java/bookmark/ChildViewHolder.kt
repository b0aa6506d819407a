/*
 * Looks up a dua row's drag handle, number and title views once when the holder is built; each id
 * must exist in the row layout or construction throws.
 */
package bookmark

import android.view.View
import android.widget.TextView
import com.veltenia.hisnulmuslimbn.R
import expandable.BaseViewHolder

class ChildViewHolder(itemView: View) : BaseViewHolder(itemView) {
    val dragHandle: View = itemView.findViewById(R.id.ivDrag)
    val numberView: TextView = itemView.findViewById(R.id.tvDuanum)
    val nameView: TextView = itemView.findViewById(R.id.tvDuaTitle)
}
