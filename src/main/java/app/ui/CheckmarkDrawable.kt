/*
 * Draws a white anti-aliased shape that morphs between two vertical bars and one triangle as
 * progress goes from 0 to 1, rotating meanwhile. animate drives an ObjectAnimator through
 * PROGRESS, which stores progress and invalidates on each frame, and the end listener flips
 * checked, which sets both the animation direction and the rotation base. draw rebuilds both paths
 * from bounds and progress on every call.
 */
package app.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Property
import android.view.animation.DecelerateInterpolator

@TargetApi(14)
class CheckmarkDrawable : Drawable() {
    private val checkPath = Path()

    private val crossPath = Path()

    private val paint = Paint()

    private var checked: Boolean

    private var progress = 0f

    private var animator: ObjectAnimator? = null

    var isChecked: Boolean
        get() = checked
        set(checked) {
        if (!this.checked) {
            if (checked) {
                animate()
            } else {
                this.checked = true
                progress = 1f
                invalidateSelf()
            }
        }
    }

    @TargetApi(14)
    fun animate() {
        // Cancelling a running animator fires its end listener, so checked flips before the new
        // run picks its direction.
        animator?.cancel()
        // Runs 0 to 1 while unchecked and 1 to 0 while checked.
        animator = ObjectAnimator.ofFloat(this, PROGRESS, if (checked) 1f else 0f, if (checked) 0f else 1f)
        animator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                checked = !checked
            }
        })
        animator!!.interpolator = DecelerateInterpolator()
        animator!!.duration = 275
        animator!!.start()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun jumpToCurrentState() {
        animator?.cancel()
        // cancel has already flipped checked through the listener, so progress snaps to the value
        // the animation was heading for.
        progress = if (checked) 1f else 0f
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun draw(canvas: Canvas) {
        System.currentTimeMillis()
        checkPath.rewind()
        crossPath.rewind()

        // calculate some sizes; progress 0 gives two bars, progress 1 a single triangle
        val size = bounds.height() * 0.5833333f
        val checkTopSize = size / 3f
        val checkBottomSize = size / 3.6f
        // With a 48 px high bound, size is 28: at progress 0 the left bar spans x 0 to 9.33 and
        // the right one 17.11 to 26.44; at progress 1 both meet at x 16, forming one triangle from
        // 0 to 32 with its apex at (16, -28).
        val checkBottomXSize = (0f - checkBottomSize) * progress + checkBottomSize
        val checkTopYSize = (size / 1.75f - checkTopSize) * progress + checkTopSize
        val checkTopXSize = checkTopYSize * progress
        val totalWidth = checkTopYSize * 2f + checkBottomXSize
        val crossLength = checkBottomXSize + checkTopYSize

        // left part
        checkPath.moveTo(0f, 0f)
        checkPath.lineTo(checkTopXSize, -size)
        checkPath.lineTo(checkTopYSize, -size)
        checkPath.lineTo(checkTopYSize, 0f)
        checkPath.close()


        // right part
        crossPath.moveTo(crossLength, 0f)
        crossPath.lineTo(crossLength, -size)
        crossPath.lineTo(
            (crossLength - totalWidth) * progress + totalWidth,
            -size
        )
        crossPath.lineTo(totalWidth, 0f)
        crossPath.close()
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // Shifts right by up to size/8, 3.5 px when size is 28.
        canvas.translate(size / 8f * progress, 0f)
        val startAngle = if (checked) 90f else 0f
        // Unchecked turns 0 to 90 degrees as progress rises; checked turns 90 to 180 as it falls,
        // so the angle stays at 90 when the listener flips checked after the forward run.
        canvas.rotate(
            90f * (if (checked) 1f - progress else progress) + startAngle,
            bounds.width() / 2f,
            bounds.height() / 2f
        )
        // The paths span x 0 to totalWidth and y -size to 0, so this puts their centre on the
        // rotation pivot.
        canvas.translate(bounds.width() / 2f - totalWidth / 2f, bounds.height() / 2f + size / 2f)
        canvas.drawPath(checkPath, paint)
        canvas.drawPath(crossPath, paint)
        canvas.restore()
        System.currentTimeMillis()
    }

    companion object {
        val PROGRESS: Property<CheckmarkDrawable, Float> = object : Property<CheckmarkDrawable, Float>(
            Float::class.javaPrimitiveType!!,
            "progress"
        ) {
            override fun get(drawable: CheckmarkDrawable): Float {
                return drawable.progress
            }

            override fun set(drawable: CheckmarkDrawable, value: Float) {
                drawable.progress = value
                drawable.invalidateSelf()
            }
        }
    }

    init {
        checked = false
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
    }
}
