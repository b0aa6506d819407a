/*
 * Returns a copy of text with one colour span covering all of it.
 */
package app.bookmark

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object TextColorizer {
    /**
     * Exclusive ends mean text later inserted at either edge does not take the colour.
     */
    fun colorize(color: Int, text: CharSequence): CharSequence =
        SpannableString(text).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
