/*
 * What ExpandableAdapter needs from a group: its child items, read whenever rows are built, and
 * whether it starts expanded.
 */
package expandable;

import java.util.List;

/**
 * A group of an ExpandableAdapter; its items are the group's child rows.
 */
public interface ExpandableGroup<C> {
    List<C> getItems();

    boolean isInitiallyExpanded();

    default boolean contains(C item) {
        return getItems().contains(item);
    }
}
