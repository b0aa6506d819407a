/*
 * Reads colorPrimary from AppTheme rather than the context's current theme, returning 0 when the
 * attribute resolves to no color.
 */
package app.bookmark

import android.content.Context

import com.veltenia.hisnulmuslimbn.R

fun getPrimaryColor(context: Context): Int {
    val array = context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(R.attr.colorPrimary))
    val color = array.getColor(0, 0)
    array.recycle()
    return color
}
