/*
 * Converts a screen point to decor coordinates and measures the bubble without constraints. It
 * then clamps the bubble's position so that it stays inside the decor.
 */
package tooltip

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Shows the tooltip in the decor view above the point (x, y) in screen coordinates, inside the
 * decor's width, and removes it after its duration when it hides by itself.
 */
class TooltipRunnable(private val tooltip: Tooltip, private val x: Int, private val y: Int, private val decorView: ViewGroup) : Runnable {
    override fun run() {
        // The bubble is detached from any previous parent before it is added again, since addView
        // rejects a view that already has one.
        val bubble = tooltip.config
        (bubble.parent as? ViewGroup)?.removeView(bubble)
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val origin = IntArray(2)
        decorView.getLocationOnScreen(origin)
        // With x 500, a decor origin of 0 and a 200 px bubble, left is 400; a decor 1080 px wide
        // allows positions from 0 to 880.
        val left = x - origin[0] - bubble.measuredWidth / 2
        bubble.x = left.coerceIn(0, maxOf(0, decorView.width - bubble.measuredWidth)).toFloat()
        // A point closer to the top than the bubble's height puts the bubble at 0.
        bubble.y = maxOf(0, y - origin[1] - bubble.measuredHeight).toFloat()
        decorView.addView(bubble, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        if (bubble.autoHide) bubble.postDelayed({ decorView.removeView(bubble) }, bubble.duration)
    }
}
