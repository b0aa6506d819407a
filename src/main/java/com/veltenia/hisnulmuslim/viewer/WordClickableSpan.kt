/*
 * Shows a short-lived tooltip for one word when ClickMovementMethod reports a touch that ended on
 * the span; onClick does nothing, so the tooltip is the only reaction. Two contexts are used: the
 * touched view's context is unwrapped to find the Activity that hosts the tooltip, and the
 * constructor's context supplies the colors. The tooltip is posted rather than shown at once, and
 * only when the config has an Activity.
 */
package com.veltenia.hisnulmuslim.viewer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import com.veltenia.hisnulmuslimbn.R
import span.TouchableSpan
import tooltip.Tooltip
import tooltip.TooltipRunnable
import app.bookmark.getPrimaryColor

/**
 * Span that shows a tooltip on touch. tooltipIndex is 1-based and the text is the entry's second
 * item, e.g. index 1 reads tooltipTexts[0][1].
 */
class WordClickableSpan(private val context: Context?, private val tooltipTexts: Array<Array<String>?>, private val tooltipIndex: Int, pressedColor: Int) : TouchableSpan(pressedColor) {
    override fun showTooltip(view: View, x: Int, y: Int) {
        var context = view.context
        var activity: Activity? = null
        // Unwraps ContextWrapper layers to find the hosting Activity. It stays null when there is
        // none.
        while (context is ContextWrapper) {
            if (context is Activity) {
                activity = context
                break
            }
            context = context.baseContext
        }
        val tooltip = Tooltip(Tooltip.Builder(activity), view)
        val config = tooltip.config

        // Auto hide after a delay.
        config.setAutoHide(true)
        config.setDuration(2000L)

        // Color.
        val themedContext = this.context!!
        // The constructor's context must be non-null at this point, as the !! above throws
        // otherwise.
        config.setColor(getPrimaryColor(themedContext))

        // Use the theme to get the text color.
        val attrs = themedContext.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.textColor))
        // Defaults to 0 when the theme has no text color. Recycle only after reading.
        val textColor = attrs.getColor(0, 0)
        attrs.recycle()
        // The text color comes from the AppTheme style itself, not from the context's current
        // theme.
        config.setTextColor(textColor)

        // Position the tooltip above the view.
        config.setPosition(Tooltip.Position.TOP)

        // Text.
        config.setText(tooltipTexts[tooltipIndex - 1]?.get(1))
        val tooltipContext = config.context
        // The tooltip is shown only for an Activity context, 100 ms later, at the touch point in
        // the decor view.
        if (tooltipContext is Activity) {
            val decorView = tooltipContext.window.decorView as ViewGroup
            // x and y are the raw screen coordinates passed in by ClickMovementMethod.
            view.postDelayed(TooltipRunnable(tooltip, x, y, decorView), 100)
        }
    }

    override fun onClick(widget: View) {}
}
