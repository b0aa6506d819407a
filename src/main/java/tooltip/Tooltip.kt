/*
 * Pairs an anchor view with a TooltipView, a padded, rounded text bubble. The bubble also stores
 * the autohide, duration and position settings that TooltipRunnable reads when it shows it.
 */
package tooltip

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

/**
 * A text bubble shown over an activity's views; config holds its look and behaviour.
 */
class Tooltip(builder: Builder, val view: View) {
    /**
     * The bubble takes the builder's activity as its context, or the view's context when there is
     * none.
     */
    val config = TooltipView(builder.activity ?: view.context)

    class Builder(val activity: Activity?)

    enum class Position { TOP }

    class TooltipView(context: Context) : TextView(context) {
        var autoHide = true
            private set
        var duration = 0L
            private set
        var position = Position.TOP
            private set
        private val bubble = GradientDrawable()

        init {
            // The padding is 8 dp: at density 2 that is 16 px at the sides, 8 px above and below,
            // and a 16 px corner radius.
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            bubble.cornerRadius = padding.toFloat()
            background = bubble
        }

        fun setAutoHide(autoHide: Boolean) {
            this.autoHide = autoHide
        }

        fun setDuration(duration: Long) {
            this.duration = duration
        }

        fun setColor(color: Int) = bubble.setColor(color)

        fun setPosition(position: Position) {
            this.position = position
        }

        fun setText(text: String?) {
            // A null text shows as empty.
            this.text = text ?: ""
        }
    }
}
