/*
 * Tracks one pressed span per gesture. A down event presses the span under the finger, and a move
 * onto other text or a cancel releases it. An up event on that same span releases it and calls
 * showTooltip. Every event redraws the text for the pressed state and clears any selection.
 */
package movement

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import span.TouchableSpan

/**
 * Presses the TouchableSpan under a touch and shows its tooltip when the touch ends on it.
 */
class ClickMovementMethod : LinkMovementMethod() {
    private var pressed: TouchableSpan? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val span = spanAt(widget, buffer, event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = span
                span?.isPressed = true
            }
            MotionEvent.ACTION_UP -> {
                pressed?.isPressed = false
                // === requires the very span that was pressed at down; rawX and rawY are screen
                // coordinates, not view coordinates.
                if (span != null && span === pressed) span.showTooltip(widget, event.rawX.toInt(), event.rawY.toInt())
                pressed = null
            }
            MotionEvent.ACTION_MOVE -> if (span !== pressed) {
                pressed?.isPressed = false
                pressed = null
            }
            MotionEvent.ACTION_CANCEL -> {
                pressed?.isPressed = false
                pressed = null
            }
        }
        widget.invalidate()
        Selection.removeSelection(buffer)
        // Touches over a span are consumed; all other touches go on to LinkMovementMethod.
        return span != null || super.onTouchEvent(widget, buffer, event)
    }

    private fun spanAt(widget: TextView, buffer: Spannable, event: MotionEvent): TouchableSpan? {
        val layout = widget.layout ?: return null
        // Touch coordinates become layout coordinates by removing the padding and adding the
        // scroll.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        // Only the first span at that character offset is used.
        return buffer.getSpans(offset, offset, TouchableSpan::class.java).firstOrNull()
    }

    companion object {
        var instance: ClickMovementMethod? = null
    }
}
