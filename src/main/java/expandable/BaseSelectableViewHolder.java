/*
 * ExpandableAdapter sets adapter when it creates the holder. At each bind it copies expanded from
 * the row and sets this holder as the row's click listener, so a tap calls toggleGroupAt with the
 * holder's current position.
 */
package expandable;

import android.view.View;

/**
 * A group row: a tap expands or collapses its group.
 */
public class BaseSelectableViewHolder extends BaseViewHolder implements View.OnClickListener {
    public boolean expanded;
    ExpandableAdapter<?, ?> adapter;

    public BaseSelectableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Told after a tap changed the group; the argument is the state before the change.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View view) {
        if (adapter != null) {
            adapter.toggleGroupAt(getAdapterPosition());
        }
    }
}
