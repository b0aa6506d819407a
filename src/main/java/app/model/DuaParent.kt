/*
 * Supplies a chapter group to an expandable list; getItems hands out the live children list, so
 * changes to it show on the next bind.
 */
package app.model

import expandable.ExpandableGroup

/**
 * A chapter in a list, with its duas as children.
 */
class DuaParent(val number: Int, val bookId: Int, val colorIndex: Int, val title: String) : ExpandableGroup<DuaChild> {
    val children = ArrayList<DuaChild>()

    override fun getItems(): MutableList<DuaChild> = children

    override fun isInitiallyExpanded() = false
}
