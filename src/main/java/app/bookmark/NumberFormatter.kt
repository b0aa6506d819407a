/*
 * Formats integers as plain decimal strings, rewritten digit by digit for the Bengali build.
 */
package app.bookmark

import com.veltenia.hisnulmuslimbn.BuildConfig

/**
 * Writes numbers with Bengali digits in the Bengali app.
 */
object NumberFormatter {
    fun format(n: Int): String {
        val digits = n.toString()
        if (BuildConfig.LANGUAGE != "bn") return digits
        // Each ASCII digit is shifted by its offset from '0' onto the Bengali digits starting at
        // '০', so 42 becomes "৪২"; a minus sign passes through unchanged.
        return digits.map { if (it in '0'..'9') '০' + (it - '0') else it }.joinToString("")
    }
}

fun Int.num(): String = NumberFormatter.format(this)
