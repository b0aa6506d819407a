/*
 * Copies each emitted list into the fragment's dataList and passes it to the adapter. A value that
 * is not a list throws ClassCastException at the cast.
 */
package app.base

import androidx.lifecycle.Observer
import app.model.DuaParent

class DuaListObserver(val listOwner: DuaListFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        @Suppress("UNCHECKED_CAST")
        val parentList = t as List<DuaParent>
        val list = listOwner.dataList
        list.clear()
        list.addAll(parentList)
        listOwner.adapter.setParentList(list)
    }
}
