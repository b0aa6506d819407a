/*
 * Turns a category click into navigation on the main screen. The frame gets a DuaListFragment for
 * that category, and the header row shows the category title with a left arrow and the activity's
 * toolbar-title listener. Any type value other than 1 does nothing.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.base.DuaListFragment
import app.model.CategoryInfo
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslimbn.R

/**
 * type 1: shows the category's dua list in the main screen's frame, with the category as header.
 */
class CategoryClickListener(private val fragment: Fragment, private val type: Int, private val category: CategoryInfo) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            1 -> {
                val activity = fragment.requireActivity() as MainActivity
                // replace removes whatever fragment held the frame, and the transaction is not
                // added to the back stack.
                activity.supportFragmentManager.beginTransaction().replace(R.id.frame, DuaListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("viewType", 1)
                        putParcelable("CATEGORY", category)
                    }
                }).commit()
                // commit only schedules the transaction, so the header changes here before the new
                // list is on screen.
                activity.catHeaderText.text = category.title
                activity.catHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_left_black_36dp, 0, 0, 0)
                activity.llCatHeader.setOnClickListener(activity.toolbarTitleClickListener)
            }
        }
    }
}
