/*
 * Shows a MainActivity's category header and puts the category grid below it. onCreateView only
 * inflates the layout. All the work happens in onStart. It fills the activity's header fields,
 * sets up their look, then replaces the frame container with a CategoryFragment.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslimbn.R

class CategoryHeaderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.layout_main, container, false)
    }

    override fun onStart() {
        super.onStart()
        view?.setBackgroundResource(R.drawable.background)
        // The cast throws a ClassCastException if activity is anything other than a MainActivity.
        val activity = activity as MainActivity
        // These two fields must be assigned before the next lines read them. They are looked up in
        // the activity's view tree, not in this fragment's view.
        activity.catHeaderText = activity.findViewById(R.id.tvCatHeaderText)
        activity.llCatHeader = activity.findViewById(R.id.llCatHeader)
        // Alpha runs from 0 to 255, so 70 leaves the header background about 27% opaque.
        activity.llCatHeader.background.alpha = 70
        activity.showRandomHeader()

        activity.catHeaderText.startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.shake
            )
        )

        // run returns the value of apply, so transaction is the FragmentTransaction itself. The
        // replace runs again on every onStart.
        val transaction = activity.supportFragmentManager.run {
            beginTransaction().apply {
                replace(R.id.frame, CategoryFragment(), "GRID")
            }
        }
        transaction.commit()
    }
}
