/*
 * Flips the viewer activity's audioEnabled flag on a confirmed single tap and slides the
 * play/pause button to match.
 */
package app.reader

import android.view.GestureDetector
import android.view.MotionEvent

import com.veltenia.hisnulmuslim.viewer.DuaViewerFragment
import com.veltenia.hisnulmuslim.viewer.ViewerActivity

class ViewerTapListener(private val viewer: DuaViewerFragment) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        (viewer.context as ViewerActivity?)?.apply {
            if (!currentDua.noAudio) {
                // The offset reads the flag before it flips: enabled moves the button two widths
                // right, disabled returns it to zero.
                playPauseButton.animate()
                    .translationX(if (audioEnabled) playPauseButton.width * 2F else 0F)
                    .setDuration(250)
                    .start()
                audioEnabled = !audioEnabled
            }
        }
        return super.onSingleTapConfirmed(e)
    }
}
