/*
 * Finds a folder row's name, count, drag handle, play and expand views once when the holder is
 * built, so binding does no repeated lookups; each id must exist in the row layout or construction
 * throws.
 */
package bookmark

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veltenia.hisnulmuslimbn.R
import expandable.BaseSelectableViewHolder

class FolderViewHolder(itemView: View) : BaseSelectableViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.tvTitle)
    val countView: TextView = itemView.findViewById(R.id.tvCount)
    val dragHandle: View = itemView.findViewById(R.id.ivDrag)
    val playButton: ImageView = itemView.findViewById(R.id.ivPlay)
    val expandButton: ImageView = itemView.findViewById(R.id.ivExpand)
}
