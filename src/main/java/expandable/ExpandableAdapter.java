/*
 * Keeps two lists in step: items holds the groups, and mItems holds the flat rows that
 * RecyclerView sees. Each group row's wrapper carries its own child wrappers, and those same
 * objects follow it in mItems while the group is expanded. A tap reaches toggleGroupAt through
 * BaseSelectableViewHolder, which flips holder state in every attached RecyclerView and then
 * splices the children in or out with range notifications. The position helpers scan mItems to
 * turn a row into a group or child index and back. Changes to items must be mirrored in mItems
 * through setParentList or the removal methods.
 */
package expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import expandablegroup.ExpandableWrapper;

/**
 * A RecyclerView adapter of groups that expand to show their children. items holds the groups;
 * mItems the rows: each group, followed by its children while it is expanded. The position handed
 * to both bind methods is the group's index in items.
 */
public abstract class ExpandableAdapter<P extends ExpandableGroup<? extends C>, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Told only about taps, never about expansions set in code, and given the group's index in
     * items.
     */
    public interface ExpandListener {
        void trackFolderExpanded(int position);

        void trackFolderCollapsed(int position);
    }

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * Held as given, not copied, so the caller's list and this one are the same object.
     */
    private List<P> items;
    /**
     * Row order: each group's wrapper, then its child wrappers only while it is expanded; a
     * collapsed group takes one row.
     */
    protected List<ExpandableWrapper<P, C>> mItems = new ArrayList<>();
    /**
     * Every RecyclerView the adapter is attached to, so a toggle updates the group holder in each
     * of them.
     */
    protected List<RecyclerView> recyclerViews = new ArrayList<>();
    public ExpandListener expandListener;

    public ExpandableAdapter(List<P> items) {
        this.items = items;
        buildRows();
    }

    public abstract BaseSelectableViewHolder onCreateGroupViewHolder(RecyclerView parentViewGroup);

    public abstract BaseViewHolder onCreateChildViewHolder(RecyclerView childViewGroup);

    public abstract void onBindGroupViewHolder(BaseSelectableViewHolder holder, int groupPosition, P group);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, C child);

    public List<P> getItems() {
        return items;
    }

    public void setParentList(List<P> items) {
        this.items = items;
        buildRows();
        // buildRows makes new wrappers, so every group returns to its initial expansion, and a
        // group opened by a tap closes again unless isInitiallyExpanded is true.
        notifyDataSetChanged();
    }

    private void buildRows() {
        mItems.clear();
        for (P group : items) {
            ExpandableWrapper<P, C> wrapper = new ExpandableWrapper<>(group);
            wrapper.setExpanded(group.isInitiallyExpanded());
            mItems.add(wrapper);
            if (wrapper.isExpanded()) {
                // The child rows are the same wrapper objects as the group wrapper's list, not
                // copies.
                mItems.addAll(wrapper.getChildItemList());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isParent() ? TYPE_PARENT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PARENT) {
            // The parent is cast to RecyclerView, so this adapter works only inside one; the
            // holder is given this adapter so that its tap can call toggleGroupAt.
            BaseSelectableViewHolder holder = onCreateGroupViewHolder((RecyclerView) parent);
            holder.adapter = this;
            return holder;
        }
        return onCreateChildViewHolder((RecyclerView) parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExpandableWrapper<P, C> wrapper = mItems.get(position);
        // Computed for both kinds of row: with rows G0, c, c, G1, c, position 2 gives 0 and
        // position 4 gives 1.
        int groupPosition = getParentAdapterFromPosition(position);
        if (wrapper.isParent()) {
            BaseSelectableViewHolder groupHolder = (BaseSelectableViewHolder) holder;
            // Holders are recycled, so the click listener and expanded are set again on every
            // bind.
            groupHolder.itemView.setOnClickListener(groupHolder);
            groupHolder.expanded = wrapper.isExpanded();
            onBindGroupViewHolder(groupHolder, groupPosition, wrapper.parent);
        } else {
            onBindChildViewHolder((BaseViewHolder) holder, groupPosition, wrapper.child);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerViews.add(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerViews.remove(recyclerView);
    }

    public void toggleGroup(P group) {
        // Wrapper equality compares parent and child, so a fresh wrapper of the same group finds
        // its row; a group with no row gives -1 and nothing happens.
        int position = mItems.indexOf(new ExpandableWrapper<P, C>(group));
        if (position != -1) {
            toggleGroupAt(position);
        }
    }

    public void toggleGroupAt(int position) {
        if (position < 0 || position >= mItems.size() || !mItems.get(position).isParent()) return;
        ExpandableWrapper<P, C> wrapper = mItems.get(position);
        for (RecyclerView recyclerView : recyclerViews) {
            // The holder is null when the row is not laid out in that view, and then only the
            // wrapper changes; onExpansionToggled receives the state from before the flip.
            BaseSelectableViewHolder holder = (BaseSelectableViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                boolean wasExpanded = holder.expanded;
                holder.expanded = !wasExpanded;
                holder.onExpansionToggled(wasExpanded);
            }
        }
        if (wrapper.isExpanded()) {
            collapseViews(wrapper, position, true);
        } else {
            expandViews(wrapper, position, true);
        }
    }

    protected void expandViews(ExpandableWrapper<P, C> wrapper, int position, boolean byTap) {
        if (wrapper.isExpanded()) return;
        wrapper.setExpanded(true);
        List<ExpandableWrapper<P, C>> children = wrapper.getChildItemList();
        mItems.addAll(position + 1, children);
        // A group at row 2 with three children inserts rows 3 to 5, notified as
        // notifyItemRangeInserted(3, 3).
        notifyItemRangeInserted(position + 1, children.size());
        if (byTap && expandListener != null) {
            expandListener.trackFolderExpanded(getParentAdapterFromPosition(position));
        }
    }

    protected void collapseViews(ExpandableWrapper<P, C> wrapper, int position, boolean byTap) {
        if (!wrapper.isExpanded()) return;
        wrapper.setExpanded(false);
        int count = wrapper.getChildItemList().size();
        // Removing from the last child back keeps the indexes of the rows still to be removed
        // unchanged.
        for (int i = count - 1; i >= 0; i--) {
            mItems.remove(position + 1 + i);
        }
        // The count comes from the wrapper's list and must match the child rows present in mItems.
        notifyItemRangeRemoved(position + 1, count);
        if (byTap && expandListener != null) {
            expandListener.trackFolderCollapsed(getParentAdapterFromPosition(position));
        }
    }

    /**
     * The index in items of the group that the row at position belongs to.
     */
    public int getParentAdapterFromPosition(int position) {
        int groups = 0;
        // Counts group rows up to and including position: with rows G0, c, G1, c, c, position 4
        // counts 2 and gives 1. The result is never below 0, and a position past the end counts
        // every group.
        for (int i = 0; i <= position && i < mItems.size(); i++) {
            if (mItems.get(i).isParent()) groups++;
        }
        return Math.max(groups - 1, 0);
    }

    /**
     * The index of the child row at position within its group; -1 for a group row.
     */
    public int getAdapterPositionFromHeader(int position) {
        int children = 0;
        // Walks back over child rows to the nearest group row: in G0, c, c, position 2 passes two
        // children and gives 1, while a group row passes none and gives -1.
        for (int i = position; i >= 0 && !mItems.get(i).isParent(); i--) {
            children++;
        }
        return children - 1;
    }

    /**
     * The row of the group at groupPosition in items, or -1.
     */
    public int getParentWrapperPosition(int groupPosition) {
        int groups = -1;
        for (int i = 0; i < mItems.size(); i++) {
            // groups starts at -1 and rises on each group row, so the first group row matches 0;
            // in G0, c, c, G1, groupPosition 1 gives row 3.
            if (mItems.get(i).isParent() && ++groups == groupPosition) return i;
        }
        return -1;
    }

    /**
     * Removes the rows of a group that the caller has already taken out of items.
     */
    public void removeParent(int groupPosition) {
        int position = getParentWrapperPosition(groupPosition);
        if (position == -1) return;
        ExpandableWrapper<P, C> wrapper = mItems.get(position);
        // The group row plus its child rows when expanded; each removal at the same position
        // shifts the next row into it.
        int count = 1 + (wrapper.isExpanded() ? wrapper.getChildItemList().size() : 0);
        for (int i = 0; i < count; i++) {
            mItems.remove(position);
        }
        notifyItemRangeRemoved(position, count);
    }

    /**
     * Drops the row of a child that the caller has already taken out of its group's items.
     */
    public void swapViewsinAdapter(int groupPosition, int childPosition) {
        int position = getParentWrapperPosition(groupPosition);
        // The group must still have a row. Its wrapper is then refreshed from items so that a
        // later expand shows the shortened child list.
        ExpandableWrapper<P, C> wrapper = mItems.get(position);
        wrapper.parent = items.get(groupPosition);
        wrapper.items = ExpandableWrapper.getListExpanded(wrapper.parent);
        if (wrapper.isExpanded()) {
            // The child's row is the group row plus childPosition plus one, so a group at row 3
            // with child 1 gives row 5; a collapsed group has no child rows to drop.
            mItems.remove(position + childPosition + 1);
            notifyItemRemoved(position + childPosition + 1);
        }
    }

    /**
     * Removes the child at the row position from its group and from the rows, without notifying.
     */
    public void remove(int position) {
        if (mItems.get(position).isParent()) return;
        int groupPosition = getParentAdapterFromPosition(position);
        P group = items.get(groupPosition);
        // The child's index in its group is its distance from the group row, and the group's item
        // list must be mutable.
        group.getItems().remove(getAdapterPositionFromHeader(position));
        // The group wrapper gets new child wrappers built from the shortened list.
        mItems.get(getParentWrapperPosition(groupPosition)).items = ExpandableWrapper.getListExpanded(group);
        mItems.remove(position);
    }
}
