/*
 * A single callback that asks for a drag to start on the given row's holder.
 */
package expandable

import androidx.recyclerview.widget.RecyclerView

interface DragStartListener {
    fun startDragging(viewHolder: RecyclerView.ViewHolder)
}
