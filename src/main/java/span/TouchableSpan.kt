/*
 * Base span whose isPressed flag, set from outside, picks its background at each redraw;
 * subclasses decide how a tooltip is shown.
 */
package span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable span drawn on pressedColor while pressed, without an underline; a touch that ends
 * on it shows its tooltip at the touch point (screen coordinates).
 */
abstract class TouchableSpan(private val pressedColor: Int) : ClickableSpan() {
    var isPressed = false

    abstract fun showTooltip(view: View, x: Int, y: Int)

    override fun updateDrawState(ds: TextPaint) {
        // A colour of 0 is a transparent background.
        ds.bgColor = if (isPressed) pressedColor else 0
        ds.isUnderlineText = false
    }
}
