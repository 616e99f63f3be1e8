/*
 * Configures ItemTouchHelper for vertical reordering only, with swipe off and long-press drag on
 * unless it is turned off. The filter, given adapter positions, decides both which rows can be
 * picked up and which positions accept a drop. On each move the adapter, if it is an
 * OnItemMoveListener, reorders its data before notifyItemMoved moves the views; ItemTouchHolder
 * holders hear the drag start and end.
 */
package com.prisario.music.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets rows be dragged up and down. The adapter hears each move through OnItemMoveListener, and a
 * holder that is an ItemTouchHolder hears when it is picked up and dropped.
 */
public class DragTouchCallback extends ItemTouchHelper.Callback {

    public interface DragFilter {
        boolean isDraggable(int position);
    }

    /* null lets every row be dragged */
    private final DragFilter filter;
    private boolean longPressDragEnabled = true;

    public DragTouchCallback(DragFilter filter) {
        this.filter = filter;
    }

    private boolean isDraggable(int position) {
        return filter == null || filter.isDraggable(position);
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean the helper never starts a drag on this row.
        if (!isDraggable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * A row is never dropped onto a position that cannot be dragged itself, such as a header.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (!isDraggable(to)) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The data moves first, so when the views rebind after notifyItemMoved they read the new
        // order.
        if (adapter instanceof OnItemMoveListener) {
            ((OnItemMoveListener) adapter).onItemMove(from, to);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When a drag ends the helper passes a null holder with an idle state, which this check
        // skips; the end is reported through clearView instead.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchHolder) {
            ((ItemTouchHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs once the row settles after a drop or a cancelled drag.
        if (viewHolder instanceof ItemTouchHolder) {
            ((ItemTouchHolder) viewHolder).onItemClear();
        }
    }
}
