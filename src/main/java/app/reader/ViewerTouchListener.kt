/*
 * Routes viewer touches by pointer count: two-finger events go to the scale detector, all others
 * to the fragment's gesture detector.
 */
package app.reader

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.veltenia.hisnulmuslim.viewer.DuaViewerFragment

class ViewerTouchListener(
    private val scaleDetector: ScaleGestureDetector?,
    private val viewer: DuaViewerFragment
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.pointerCount == 2) {
            scaleDetector?.onTouchEvent(event)
        } else {
            viewer.gestureDetector?.onTouchEvent(event)
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false
    }
}
