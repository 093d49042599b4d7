/*
 * Turns ItemTouchHelper gestures into calls on the sorted-items adapter, which does the reordering
 * and removal itself; each call passes the row's current adapter position.
 */
package de.fensavia.daisyapp.util.draganddrop;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.ui.adapter.RecyclerViewSortedItemsAdapter;

/**
 * Drag up and down to reorder the rows, swipe sideways to remove one. A drag starts from the row's
 * handle only, not from a long press.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RecyclerViewSortedItemsAdapter mAdapter;

    public SimpleItemTouchHelperCallback(@NonNull RecyclerViewSortedItemsAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The same flags apply to every row: up and down are the drag directions, start and end
        // the swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags begin only when code calls the helper's startDrag.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true reports the move as done, so the helper carries on dragging from the
        // target position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
