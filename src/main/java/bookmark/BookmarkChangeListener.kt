/*
 * Connects ItemTouchHelper gestures to BookmarkAdapter. Vertical drags reorder rows through
 * onItemMove, and swipes on dua rows ask the adapter to confirm removal.
 */
package bookmark

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows move by dragging their handle; a dua row is removed by swiping it.
 */
class BookmarkChangeListener(private val adapter: BookmarkAdapter) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Only ChildViewHolder rows get swipe directions; folder rows can be dragged but not
        // swiped.
        val swipe = if (viewHolder is ChildViewHolder) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipe)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move was accepted, whatever onItemMove did with
        // it.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.confirmRemove(viewHolder.adapterPosition)
    }

    /**
     * A long press never starts a drag; FolderTouchListener starts drags from the handle instead.
     */
    override fun isLongPressDragEnabled() = false
}
