/*
 * Draws one Arabic word centred above a smaller translation, with a line along the bottom edge.
 * onMeasure builds a single-line StaticLayout as wide as the Arabic word and measures the
 * translation. It sizes the view to fit both. onDraw reuses that layout and those metrics, so it
 * must follow a measure pass made with a non-null arabicWord. Changing the text size or typeface
 * drops a built layout and requests a new measure and draw.
 */
package app.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import com.veltenia.hisnulmuslimbn.R
import kotlin.math.max

internal class BilingualWordView(context: Context) : View(context) {
    /**
     * Built in onMeasure and cleared when size or typeface changes; onDraw dereferences it with
     * !!, so drawing before a measure with arabicWord set throws.
     */
    var layout: StaticLayout? = null
    private var arabicPaint: TextPaint
    private var translationPaint: Paint
    /**
     * The padding fields cache the view's padding and are refreshed only when onMeasure runs with
     * a non-null arabicWord.
     */
    private var paddingBottom: Int = 0
    private var paddingLeft: Int = 0
    private var paddingRight: Int = 0
    private var paddingTop: Int = 0
    /**
     * Filled in by onMeasure from the translation text; onDraw uses them for centring and the
     * baseline.
     */
    private var translationWidth: Float = 0.toFloat()
    private var translationHeight: Float = 0.toFloat()


    var arabicWord: CharSequence? = null

    var translationWord: CharSequence? = null

    init {
        Spannable.Factory.getInstance()
        arabicPaint = TextPaint()
        arabicPaint.setAntiAlias(true)
        // If the theme lacks textColor, getColor falls back to 0, a fully transparent colour.
        val typedArray = context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.textColor))
        val textColor = typedArray.getColor(0, 0)
        typedArray.recycle()
        arabicPaint.setColor(textColor)
        translationPaint = Paint()
        translationPaint.textSize =  (arabicPaint.textSize* 0.50f)
        translationPaint.setColor(-8421505)
        translationPaint.setAntiAlias(true)

    }

    fun applyTextSize(size: Int) {
        val context = getContext()
        // size is in sp; 16 sp at scaledDensity 2.0 is 32 px, leaving the translation at 16 px.
        val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,size.toFloat(),
                (context?.resources ?: Resources.getSystem()).displayMetrics)
        // An unchanged size does nothing; otherwise both paints are resized.
        if (textSize != arabicPaint.getTextSize()) {
            arabicPaint.setTextSize(textSize)
            // keeps the translation at half the size of the Arabic text
            translationPaint.textSize = (textSize * 0.50f)

            // A rebuild is requested only if a layout already exists; with none, the next measure
            // builds it at the new size anyway.
            if (this.layout != null) {
                this.layout = null
                requestLayout()
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        val heightCanvas = getHeight()
        val centerX = getWidth() / 2

        // The translation starts directly below the Arabic layout.
        val startTranslationY = paddingTop + layout!!.height

        // Integer arithmetic: a 200 px wide view, 8 px left padding and a 60 px layout give 100 +
        // 8 - 30 = 78.
        val arabicLeft = centerX + paddingLeft - layout!!.getWidth() / 2
        // This centres the translation the same way.
        val translationLeft = (centerX + paddingLeft - translationWidth / 2.0f).toInt()

        // The save and restore confine this shift to the layout draw, so the text and line below
        // use unshifted view coordinates.
        canvas.translate(arabicLeft.toFloat(),paddingTop.toFloat())

        this.layout!!.draw(canvas)
        canvas.restore()
        val str = translationWord.toString()
        // The translation's bounds height is added to its top to place the baseline.
        canvas.drawText(str, translationLeft.toFloat(), startTranslationY + translationHeight, translationPaint)
        // Drawn at y = view height, from 10 px right of the translation's left edge to 10 px short
        // of the right edge, in the translation paint.
        canvas.drawLine((translationLeft + 10).toFloat(), heightCanvas.toFloat(), (getWidth() - 10).toFloat(), heightCanvas.toFloat(), translationPaint)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (arabicWord != null) {
            paddingLeft = getPaddingLeft()
            paddingRight = getPaddingRight()
            paddingTop = getPaddingTop()
            paddingBottom = getPaddingBottom()

            System.currentTimeMillis()
            val arabicTextWidth = arabicPaint.measureText(arabicWord, 0, arabicWord!!.length).toInt()
            val text = arabicWord!!
            // the layout is as wide as the Arabic word on a single line
            this.layout = if (Build.VERSION.SDK_INT >= 23) {
                StaticLayout.Builder.obtain(text, 0, text.length, arabicPaint, arabicTextWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                    .setLineSpacing(0.0f, 1.0f)
                    .setIncludePad(true)
                    .setEllipsizedWidth(arabicTextWidth)
                    .setMaxLines(Int.MAX_VALUE)
                    .build()
            } else {
                StaticLayout(text, 0, text.length, arabicPaint, arabicTextWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true, null, arabicTextWidth)
            }

            // Kotlin's toString on a null translationWord yields the text "null", which is then
            // measured and drawn.
            val translation = translationWord.toString()
            this.translationWidth = this.translationPaint.measureText(translation)
            val bounds = Rect()
            translationPaint.getTextBounds(translation, 0, translation.length, bounds)
            this.translationHeight = bounds.height().toFloat()

            this.layout?.let {
                // Padding 0, an 80 by 40 layout and a 50 px wide, 12 px high translation give 80
                // by 67, which includes the fixed 15 px extra.
                setMeasuredDimension(
                        (paddingLeft + paddingRight +
                                max(it.width.toFloat(),
                                        translationWidth)).toInt(),
                        (paddingTop + paddingBottom + it.height
                                + translationHeight.toInt() + 15).toFloat().toInt()
                )
            }

        }
    }

    /**
     * Delegates to applyTextSize, so size is also read as sp.
     */
    fun setTextSize(size: Int) {
        applyTextSize(size)
    }

    fun setTypeface(typeface: Typeface?) {
        // A typeface change clears the layout the same way a size change does.
        if (this.arabicPaint.getTypeface() != typeface) {
            this.arabicPaint.setTypeface(typeface)
            if (this.layout != null) {
                this.layout = null
                requestLayout()
                invalidate()
            }
        }
    }
}
