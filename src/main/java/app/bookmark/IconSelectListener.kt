/*
 * Moves the single "icon" tag and its check mark within iconHolder to the clicked child, clearing
 * the image of the child tagged before. Both modes act alike, except that MODE_ICON skips the
 * clearing when nothing is tagged, while MODE_COLOR expects a tagged view to exist.
 */
package app.bookmark

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.veltenia.hisnulmuslimbn.R

class IconSelectListener(private val iconHolder: LinearLayout, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            MODE_ICON -> {
                iconHolder.findViewWithTag<ImageView>("icon")?.apply {
                    tag = null
                    setImageResource(0)
                }
                v.tag = "icon"
                (v as AppCompatImageView).setImageResource(R.drawable.ic_check)
            }
            else -> {
                (iconHolder.findViewWithTag<View>("icon") as ImageView).apply {
                    tag = null
                    setImageResource(0)
                }
                v.tag = "icon"
                (v as AppCompatImageView).setImageResource(R.drawable.ic_check)
            }
        }
    }

    companion object {
        const val MODE_ICON = 0
        const val MODE_COLOR = 1
    }
}
