/*
 * On tap, asks the owning adapter to open the viewer for this child's id and category name.
 */
package app.base

import android.view.View
import app.model.DuaChild

class SubCategoryClickListener(private val owner: DuaListAdapter, private val child: DuaChild, private val categoryName: String) :
    View.OnClickListener {
    override fun onClick(view: View) {
        owner.openViewer(child.id, categoryName)
    }
}
