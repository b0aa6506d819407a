/*
 * Measures and places the visible children in rows, applying the same wrapping rule in both passes
 * so that the rows counted in onMeasure are the rows laid out. A child starts a new row when it
 * would pass the content width, unless the row is still empty, so a child wider than the content
 * gets a row of its own. Gone children take no space, and each row is as tall as its tallest
 * child.
 */
package com.veltenia.hisnulmuslim.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out in rows that wrap at its width, right to left, as Arabic words are read.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val available = width - paddingLeft - paddingRight
        var rowWidth = 0
        var rowHeight = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // With 300 px available and three 120 px children, the third would make the row 360
            // px, so the rows hold 240 and 120 px and the height adds both row heights.
            if (rowWidth > 0 && rowWidth + child.measuredWidth > available) {
                height += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += child.measuredWidth
            rowHeight = max(rowHeight, child.measuredHeight)
        }
        // height holds only finished rows, so the last row is added here, then the padding;
        // resolveSize keeps the total within the height spec.
        setMeasuredDimension(width, resolveSize(height + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        var x = right
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // x < right means the row already has a child. With right at 310 and paddingLeft at
            // 10, two 120 px children go to 190..310 and 70..190; a third would start at -50, so
            // it wraps.
            if (x < right && x - child.measuredWidth < paddingLeft) {
                x = right
                y += rowHeight
                rowHeight = 0
            }
            child.layout(x - child.measuredWidth, y, x, y + child.measuredHeight)
            x -= child.measuredWidth
            rowHeight = max(rowHeight, child.measuredHeight)
        }
    }
}
