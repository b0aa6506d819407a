/*
 * Passes a row to the adapter's onStartDragListener as soon as the finger touches its drag handle.
 */
package bookmark

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Touching a drag handle starts dragging its row; type 0 is a dua row, 1 a folder row.
 */
class FolderTouchListener(
    private val adapter: BookmarkAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val type: Int
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // The drag starts on the first touch, without waiting for a long press.
            adapter.onStartDragListener.startDragging(holder)
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false
    }
}
