/*
 * Callbacks for moving a row between two positions and for confirming the removal of a row.
 */
package expandable

interface ItemTouchAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun confirmRemove(position: Int)
}
