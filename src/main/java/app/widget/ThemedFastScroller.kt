/*
 * Draws a vertical scrollbar over a RecyclerView and turns drags on its thumb into scrolls.
 * Visibility is a single alpha value driven by a 0-to-1 animator. Scrolling starts the animator,
 * the animation's end schedules hideRunnable, and hideRunnable plays the animator in reverse;
 * every frame redraws the list. The class does not register its animator listeners, scroll
 * listener, decoration or touch listener itself, so the owner must do so and set recyclerView and
 * the size fields, which all start at 0.
 */
package app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * A fast scroller in the theme colour: the thumb shows while the list scrolls, hides after a pause,
 * and scrolls the list when dragged. The owner attaches it to its RecyclerView.
 */
class ThemedFastScroller(width: Float, color: Int) : RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {
    var recyclerView: RecyclerView? = null
    var thickness = 0
    val verticalThumbDrawable = thumb(width, color)
    var verticalThumbWidth = 0
    /**
     * The and keeps the colour's RGB channels and only the alpha bits that 0x22 allows, so an
     * opaque 0xFF2196F3 becomes a faint 0x222196F3 track.
     */
    val verticalTrackDrawable: Drawable = bar(width, color and 0x22FFFFFF)
    var verticalTrackWidth = 0
    val horizontalThumbDrawable = thumb(width, color)
    var horizontalThumbHeight = 0
    val horizontalTrackDrawable: Drawable = bar(width, color and 0x22FFFFFF)
    var horizontalTrackHeight = 0
    /**
     * The bar is drawn and grabbable only when both the scrollable distance and the list height
     * reach this many pixels; at 0 almost any list qualifies.
     */
    var scrollbarMinimumRange = 0
    var margin = 0
    /**
     * Forward play shows the bar and reverse play hides it; AnimatorUpdater maps the animated
     * value onto alpha 0 to 255.
     */
    val showHideAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    /**
     * Hiding reverses the same animator, so a hide fades out from whatever alpha the bar currently
     * has.
     */
    val hideRunnable = Runnable { showHideAnimator.reverse() }
    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only real movement shows the bar; a call that reports zero movement leaves it as it
            // is.
            if (dx != 0 || dy != 0) show()
        }
    }
    private var alpha = 0
    private var dragging = false
    private var lastY = 0f

    inner class AnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Runs after both showing and hiding; once a hide finishes, alpha is 0, so only a
            // completed show schedules the next hide, and none is scheduled during a drag.
            if (!dragging && alpha > 0) recyclerView?.postDelayed(hideRunnable, HIDE_DELAY)
        }
    }

    inner class AnimatorUpdater : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // An animated value of 0.5, for example, gives alpha 127 after truncation.
            alpha = ((animation.animatedValue as Float) * 255).toInt()
            // invalidate makes onDrawOver run again with the new alpha.
            recyclerView?.invalidate()
        }
    }

    private fun show() {
        val list = recyclerView ?: return
        // Removing a pending hide first stops an older timer from fading the bar while the list is
        // still moving.
        list.removeCallbacks(hideRunnable)
        // A bar that is not fully shown starts fading in when the animator is idle; a fully shown
        // bar restarts its hide timer instead; a running animation is left as it is.
        if (alpha < 255 && !showHideAnimator.isRunning) showHideAnimator.start()
        else if (alpha == 255) list.postDelayed(hideRunnable, HIDE_DELAY)
    }

    /**
     * Both the content's scrollable distance and the list's own height must reach
     * scrollbarMinimumRange.
     */
    private fun scrollable(list: RecyclerView) =
        list.computeVerticalScrollRange() - list.computeVerticalScrollExtent() >= scrollbarMinimumRange && list.height >= scrollbarMinimumRange

    /** The thumb's top and bottom in the list. */
    private fun thumbSpan(list: RecyclerView): Pair<Int, Int> {
        val range = list.computeVerticalScrollRange()
        val extent = list.computeVerticalScrollExtent()
        // The thumb length is the visible share of the content applied to the list height, but
        // never under twice the thumb width: height 1000, extent 1000 and range 5000 give 200 px,
        // and max(range, 1) prevents division by zero.
        val length = max(verticalThumbWidth * 2, list.height * extent / max(range, 1))
        // The top moves through the free track in proportion to the scroll offset: with height
        // 1000, length 200 and offset 2000 of a 4000 scrollable distance, top is 800 * 2000 / 4000
        // = 400.
        val top = (list.height - length) * list.computeVerticalScrollOffset() / max(range - extent, 1)
        return Pair(top, top + length)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Nothing is drawn while the bar is fully hidden or when the content is too short to
        // scroll.
        if (alpha == 0 || !scrollable(parent)) return
        val right = parent.width - margin
        // The track runs the full list height at the right edge, inset by margin, with the thumb
        // drawn over it in the same column.
        verticalTrackDrawable.setBounds(right - verticalTrackWidth, 0, right, parent.height)
        verticalTrackDrawable.alpha = alpha
        verticalTrackDrawable.draw(canvas)
        val (top, bottom) = thumbSpan(parent)
        verticalThumbDrawable.setBounds(right - verticalThumbWidth, top, right, bottom)
        verticalThumbDrawable.alpha = alpha
        verticalThumbDrawable.draw(canvas)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Only a down event on a visible, scrollable bar can start a drag; every other event is
        // left to the list.
        if (e.action != MotionEvent.ACTION_DOWN || alpha == 0 || !scrollable(rv)) return false
        val (top, bottom) = thumbSpan(rv)
        // The grab zone is twice the thumb width wide, left of the margin, and limited to the
        // thumb's current top and bottom, so a touch on the track beside the thumb does not grab
        // it.
        dragging = e.x >= rv.width - margin - verticalThumbWidth * 2 && e.y >= top && e.y <= bottom
        if (dragging) {
            lastY = e.y
            // Cancelling the hide keeps the thumb visible for the whole drag.
            rv.removeCallbacks(hideRunnable)
            verticalThumbDrawable.state = intArrayOf(android.R.attr.state_pressed)
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of to the list.
        return dragging
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.action) {
            MotionEvent.ACTION_MOVE -> {
                val (top, bottom) = thumbSpan(rv)
                // Travel is how far the thumb can move inside the list, kept at least 1 so the
                // division below never divides by zero.
                val travel = max(rv.height - (bottom - top), 1)
                val range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
                // Finger movement is scaled from thumb travel to content distance: travel 800 and
                // a scrollable distance of 4000 turn a 10 px drag into a 50 px scroll, with any
                // fraction dropped on each event.
                rv.scrollBy(0, ((e.y - lastY) * range / travel).toInt())
                // Storing the new y makes each move event scroll by its own delta only.
                lastY = e.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                verticalThumbDrawable.state = intArrayOf()
                // After release, the bar hides once HIDE_DELAY has passed without further
                // scrolling.
                rv.postDelayed(hideRunnable, HIDE_DELAY)
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    companion object {
        private const val HIDE_DELAY = 1500L

        private fun bar(width: Float, color: Int) = GradientDrawable().apply {
            setColor(color)
            // A corner radius of half the width fully rounds the ends.
            cornerRadius = width / 2
            // The intrinsic size is a width-by-width square; the drawn size comes from setBounds.
            setSize(width.toInt(), width.toInt())
        }

        private fun thumb(width: Float, color: Int) = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), bar(width, color))
            // The empty state set matches every state, so it must follow the pressed entry, since
            // StateListDrawable uses the first match.
            addState(intArrayOf(), bar(width, color))
        }
    }
}
