/*
 * Shows bookmark folders as expandable header rows, with their duas as child rows, on top of
 * ExpandableAdapter. That base class keeps the folder list in items and the flattened row wrappers
 * in mItems. Binding fills each row and attaches listener objects that receive this adapter. Drags
 * reach onItemMove, which edits the folder data in items and the rows in mItems together, then
 * posts the matching RecyclerView notifications so the two lists stay in step. Group position 0 is
 * treated as the last-read folder. It gets no visible drag handle, and its header shows no count,
 * long-press edit, expand or play button.
 */
package bookmark

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import expandable.BaseSelectableViewHolder
import expandable.BaseViewHolder
import expandable.DragStartListener
import expandable.ExpandableAdapter
import expandable.ItemTouchAdapter
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslim.viewer.DuaViewerFragment
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import expandablegroup.ExpandableWrapper
import analytics.Analytics
import java.util.Objects

class BookmarkAdapter(val context: FragmentActivity, parentItemList: ArrayList<Folder>, val onStartDragListener: DragStartListener) : ExpandableAdapter<Folder, DuaDetail>(parentItemList), ItemTouchAdapter, ExpandableAdapter.ExpandListener {

    /**
     * Set once in init from the activity and reused by both onCreate*ViewHolder methods.
     */
    private val inflater: LayoutInflater

    init {
        val colorsArr = context.resources.getIntArray(R.array.catcolors)
        inflater = LayoutInflater.from(context)
    }

    /**
     * Starts ViewerActivity on the folder's child id list, passing position as "idnum", view type
     * 0 and the play flag. The source label is the folder name for type 0 folders and "Bookmark"
     * for any other type. startActivity runs inside apply after every putExtra, so the intent is
     * sent with all extras set.
     */
    fun openFolder(folder:Folder, play:Boolean, position: Int){
        val ids = folder.getChildIdList()
        val source = if (folder.type == 0) folder.name else "Bookmark"
        val intent = Intent(context, ViewerActivity::class.java).apply {
            val defaultValue = DuaViewerFragment.defaultValue

            putExtra("idnum", position)
            putExtra("viewType", 0)
            putExtra("duaLists", ids)
            putExtra("play", play)
            putExtra("source", source)
            context.startActivity(this)
        }
    }


    /**
     * Asks before removing the row at position. Only the positive button calls remove and then a
     * full notifyDataSetChanged.
     */
    override fun confirmRemove(position: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.remove_dlg_title)
        builder.setPositiveButton(R.string.remove_button, DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                remove(position)
                notifyDataSetChanged()
            }
        })
        // Cancelling leaves the data unchanged and only rebinds the row at position, so it is
        // drawn again in place.
        builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, which -> notifyItemChanged(position) })
        // So does dismissing the dialog with back or a tap outside it.
        builder.setOnCancelListener { notifyItemChanged(position) }
        builder.show()

       Objects.toString(items)
    }

    /**
     * Called during a drag with fromPosition and toPosition as indices into the flattened mItems
     * list. A header row moves a whole folder; a child row moves one dua within a folder or
     * between folders.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val fromIsHeader = mItems[fromPosition].isParent
        if (fromIsHeader) {
            // Moving a whole group: collapse every group first.
            val groupFromIndex = getParentAdapterFromPosition(fromPosition)
            val groupToIndex = getParentAdapterFromPosition(toPosition)
            val data: List<Folder> = items
            var i = 0
            val n = data.size
            // Each folder's row is found by equality against a fresh ExpandableWrapper, and
            // folders with no row (index -1) are skipped. Each bound holder of an expanded folder
            // is marked collapsed and told to toggle, then collapseViews drops that folder's child
            // rows.
            while (i < n) {
                val group = data[i]
                val wrapper = ExpandableWrapper<Folder, DuaDetail>(group)
                val index = mItems.indexOf(wrapper)
                if (index == -1) {
                    i++
                    continue
                }
                val item = mItems[index]
                for (recyclerView in recyclerViews) {
                    val masterHolder = recyclerView.findViewHolderForAdapterPosition(index) as BaseSelectableViewHolder?
                    if (masterHolder != null && masterHolder.expanded) {
                        masterHolder.expanded = false
                        masterHolder.onExpansionToggled(true)
                    }
                }
                collapseViews(item, index, false)
                i++
            }
            // The folder at groupToIndex is taken out and reinserted at groupFromIndex. With
            // folders A,B,C,D, groupFromIndex 1 and groupToIndex 3, the list becomes A,D,B,C.
            val fromGroup = items[groupToIndex]
            items.removeAt(groupToIndex)
            items.add(groupFromIndex, fromGroup)
            val group = getParentWrapperPosition(groupFromIndex)
            val wrapper = mItems[group]
            val collapsed = !wrapper.isExpanded
            val isEmpty = !collapsed && wrapper.childItemList.size == 0
            // A collapsed or empty folder is a single row, so one removal, one insert and
            // notifyItemMoved are enough. itemCount stays 0, so the row lands at toGroup, or after
            // the target's children when the target is expanded.
            if (collapsed || isEmpty) {
                val toGroup = getParentWrapperPosition(groupToIndex)
                val toWrapper = mItems[toGroup]
                var itemCount = 0
                mItems.removeAt(group)
                val positionStart = if (toWrapper.isExpanded) toGroup + toWrapper.childItemList.size else toGroup + itemCount
                mItems.add(positionStart,wrapper)
                notifyItemMoved(group, positionStart)
            } else {
                // An expanded folder with children occupies childCount + 1 rows from group; for
                // example, 3 children remove 4 rows. Header and children are then reinserted after
                // the target folder's visible children, or at the end of mItems when the target
                // has no wrapper (-1).
                val childCount = wrapper.childItemList.size
                var itemCount = 0
                var i = 0
                while (i < childCount + 1) {
                    mItems.removeAt(group)
                    itemCount++
                    i++
                }
                notifyItemRangeRemoved(group, itemCount)
                var toGroup = getParentWrapperPosition(groupToIndex)
                var toChildCount = 0
                if (toGroup != -1) {
                    val toWrapper = mItems[toGroup]
                    if (toWrapper.isExpanded) {
                        toChildCount = toWrapper.childItemList.size
                    }
                } else {
                    toGroup = mItems.size
                }
                val positionStart = toGroup + toChildCount
                mItems.add(positionStart, wrapper)
                val children = wrapper.childItemList
                itemCount = children.size + 1
                mItems.addAll(positionStart + 1, children)
                notifyItemRangeInserted(positionStart, itemCount)
            }
        } else {
            // Folder indices and the child index inside each folder, for both drag positions.
            val fromGroup = getParentAdapterFromPosition(fromPosition)
            val fromChild = getAdapterPositionFromHeader(fromPosition)
            var toGroup = getParentAdapterFromPosition(toPosition)
            val toChild = getAdapterPositionFromHeader(toPosition)
            var fromWrapper = mItems[fromPosition]
            var toWrapper = mItems[toPosition]
            getParentAdapterFromPosition(fromPosition)
            for (i in 0..fromPosition) {
                if (mItems[i].isParent) continue
            }
            for (i in 0..toPosition) {
                if (mItems[i].isParent) continue
            }
            for (i in 0..toPosition) {
                if (mItems[i].isParent) continue
            }
            val fromIsParent = fromWrapper.isParent

            val toIsParent = toWrapper.isParent
            // Same-folder move. The DuaDetail is reordered in the folder's items, and the
            // wrapper's parent and expanded child list are rebuilt. The row moves only if the
            // folder is expanded: children start at parentPosition + 1, so with the parent at 4,
            // fromChild 0 and toChild 2, row 5 moves to 7.
            if (!toIsParent && fromGroup == toGroup) {
                val data = items[fromGroup].items
                val moveData: DuaDetail = data[fromChild]
                items[fromGroup].items.removeAt(fromChild)
                items[toGroup].items.add(toChild, moveData)
                val group = items[fromGroup]
                val parentPosition = getParentWrapperPosition(fromGroup)
                val pWrapper = mItems[parentPosition]
                pWrapper.parent = group
                pWrapper.items = ExpandableWrapper.getListExpanded(pWrapper.parent)
                if (pWrapper.isExpanded) {
                    val itemCount = parentPosition + 1
                    val child = mItems.removeAt(itemCount + fromChild)
                    mItems.add(itemCount + toChild, child)
                    notifyItemMoved(itemCount + fromChild, itemCount + toChild)
                }
            } else {
                // fromGroup and toGroup are different
                var insertPosition = 0
                // Between folders, the dua goes to the front of the target folder (insertPosition
                // 0). When dragging upward, toGroup is decremented and toChild is used as the
                // insert index instead.
                if (fromPosition > toPosition) {
                    toGroup--
                    insertPosition = toChild
                }
                val moveData = items[fromGroup].items[fromChild]
                items[fromGroup].items.removeAt(fromChild)
                // The dua has already left its source folder at this point. It is added to the
                // target only if the target does not already hold it; otherwise swapViewsinAdapter
                // is called.
                if (!items[toGroup].contains(moveData)) {
                    items[toGroup].items.add(insertPosition, moveData)

                    // from Parent
                    var pWrapper = mItems[getParentWrapperPosition(fromGroup)]
                    pWrapper.parent = items[fromGroup]
                    pWrapper.items = ExpandableWrapper.getListExpanded(pWrapper.parent)
                    // The source row is dropped from mItems only when the source folder shows its
                    // children.
                    if (pWrapper.isExpanded) {
                        mItems.removeAt(fromPosition)
                    }

                    // to Parent
                    pWrapper = mItems[getParentWrapperPosition(toGroup)]
                    pWrapper.parent = items[toGroup]
                    pWrapper.items = ExpandableWrapper.getListExpanded(pWrapper.parent)
                    // If the target is expanded, its rebuilt child wrapper at insertPosition is
                    // placed at toPosition and reported as a move. Otherwise the row is reported
                    // as removed.
                    if (pWrapper.isExpanded) {
                        val childWrapper = pWrapper.childItemList[insertPosition]
                        mItems.add(toPosition, childWrapper)
                        notifyItemMoved(fromPosition, toPosition)
                    } else notifyItemRemoved(fromPosition)
                } else {
                    swapViewsinAdapter(fromGroup, fromChild)
                }
                val removalParent = items[fromGroup]
                // If a group has no children left, remove the group.
                if (removalParent.items.size == 0) {
                    // The emptied folder is removed both from the data list and, through
                    // removeParent, from the rows.
                    items.removeAt(fromGroup)
                    removeParent(fromGroup)
                }
            }
        }
        // Logged after every move, header or child.
        Analytics.logEvent("bookmark_folder_sorted")
    }

    /**
     * position indexes items, the folder list, not the flattened rows.
     */
    override fun trackFolderCollapsed(position: Int) {
        val folder = items[position]
        val type = folder.type
        val name = when(type){
            // Type 2 maps to "Pin", 1 to "Collection", any other value to "Last Read";
            // trackFolderExpanded uses the same mapping.
            2 -> "Pin"
            1 -> "Collection"
            else -> "Last Read"
        }
        Analytics.logEventWithValue("bookmark_folder_collapsed", name)
    }
    override fun trackFolderExpanded(position: Int) {
        val folder = items[position]
        val type = folder.type
        val name = when(type){
            2 -> "Pin"
            1 -> "Collection"
            else -> "Last Read"
        }
        Analytics.logEventWithValue("bookmark_folder_expanded", name)
    }

    /**
     * Fills the number and name from the dua. The touch listener gets 0 here, where header rows
     * pass 1, and the tap listener gets the group position and the dua.
     */
    override fun onBindChildViewHolder(childViewHolder: BaseViewHolder, groupPosition: Int, dua: DuaDetail) {
        val holder: ChildViewHolder = childViewHolder as ChildViewHolder
        // Group 0 is the last-read folder. INVISIBLE rather than GONE keeps the handle's space so
        // rows stay aligned.
        val lastRead = groupPosition == 0

        val drag = holder.dragHandle
        if (lastRead) {
            drag.visibility = View.INVISIBLE
        } else {
            drag.visibility = View.VISIBLE
        }

        val duaNumber = dua.visibleDuaNumber
        holder.numberView.text = duaNumber
        val name = dua.duaName
        holder.nameView.text = name

        drag.setOnTouchListener(FolderTouchListener(this, holder, 0))
        holder.itemView.setOnClickListener(OpenFolderClickListener(this, groupPosition, dua))
    }

    /**
     * Header rows show the folder name and its dua count. Non-last-read folders take a colour from
     * FolderStore.KEYS at colorType, parsed by Color.parseColor. That colour tints the name, count
     * and both buttons, and the long press opens the edit listener.
     */
    override fun onBindGroupViewHolder(groupViewHolder: BaseSelectableViewHolder, groupPosition: Int, folder: Folder) {
        val holder = groupViewHolder as FolderViewHolder
        holder.nameView.text = folder.name
        holder.countView.text = folder.items.size.toString()

        val lastRead = groupPosition == 0

        val headerColor: Int

        val drag = holder.dragHandle
        val playFolder = holder.playButton
        val expandFolder = holder.expandButton
        if (lastRead) {
            drag.visibility = View.INVISIBLE
            holder.countView.visibility = View.INVISIBLE
            // The long-press listener is cleared so a recycled row does not keep the edit action
            // on the last-read folder.
            holder.itemView.setOnLongClickListener(null)
        } else {
            headerColor = Color.parseColor(FolderStore.KEYS!![folder.colorType])
            holder.nameView.setTextColor(headerColor)
            holder.countView.setTextColor(headerColor)
            expandFolder.setColorFilter(headerColor)
            playFolder.setColorFilter(headerColor)

            drag.visibility = View.VISIBLE
            holder.countView.visibility = View.VISIBLE
            holder.itemView.setOnLongClickListener(EditFolderLongClickListener(this, folder, holder))
        }

        // Every header gets the drag touch listener, including the last-read one whose handle is
        // invisible.
        drag.setOnTouchListener(FolderTouchListener(this, holder, 1))
        if (lastRead) {
            expandFolder.visibility = View.GONE
            playFolder.visibility = View.GONE
        } else {
            expandFolder.visibility = View.VISIBLE
            playFolder.visibility = View.VISIBLE
            // Empty folders get no expand or play click handlers, and lose those of a recycled row.
            if (folder.size() != 0 && !folder.items.isEmpty()) {
                expandFolder.setOnClickListener(ActionClickListener(this, 0, folder))
                playFolder.setOnClickListener(PlayClickListener(this, 0, folder))
            } else {
                expandFolder.setOnClickListener(null)
                playFolder.setOnClickListener(null)
            }

        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateChildViewHolder(childViewGroup: RecyclerView): BaseViewHolder {
        val itemView = inflater.inflate(R.layout.bookmark_item_row, childViewGroup, false)
        return ChildViewHolder(itemView)
    }

    override fun onCreateGroupViewHolder(parentViewGroup: RecyclerView): BaseSelectableViewHolder {
        val itemView = inflater.inflate(R.layout.bookmark_headerfolder_row, parentViewGroup, false)
        return FolderViewHolder(itemView)
    }

}
