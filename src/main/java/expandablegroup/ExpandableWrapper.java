/*
 * The constructor that is called fixes whether a wrapper is a group or a child. A group wrapper
 * builds its child wrappers from parent.getItems() at once, and expanded starts false. Equality
 * goes by parent and child, so two wrappers of the same group are equal, which toggleGroup relies
 * on.
 */
package expandablegroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import expandable.ExpandableGroup;

/**
 * One row of an ExpandableAdapter: a group (with its child rows in items) or a child.
 */
public class ExpandableWrapper<P extends ExpandableGroup<? extends C>, C> {
    public P parent;
    public C child;
    public List<ExpandableWrapper<P, C>> items;
    private final boolean isParent;
    private boolean expanded;

    public ExpandableWrapper(P parent) {
        this.parent = parent;
        this.isParent = true;
        // A snapshot: later changes to the group's items show only after items is rebuilt with
        // getListExpanded.
        this.items = getListExpanded(parent);
    }

    public ExpandableWrapper(C child) {
        this.child = child;
        this.isParent = false;
    }

    public static <P extends ExpandableGroup<? extends C>, C> List<ExpandableWrapper<P, C>> getListExpanded(P parent) {
        List<ExpandableWrapper<P, C>> children = new ArrayList<>();
        for (C child : parent.getItems()) {
            children.add(new ExpandableWrapper<P, C>(child));
        }
        return children;
    }

    public boolean isParent() {
        return isParent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<ExpandableWrapper<P, C>> getChildItemList() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExpandableWrapper)) return false;
        ExpandableWrapper<?, ?> other = (ExpandableWrapper<?, ?>) o;
        // Objects.equals treats two nulls as equal, so child wrappers compare by child alone and
        // group wrappers by parent alone.
        return Objects.equals(parent, other.parent) && Objects.equals(child, other.child);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal wrappers hash alike.
        return Objects.hash(parent, child);
    }
}
