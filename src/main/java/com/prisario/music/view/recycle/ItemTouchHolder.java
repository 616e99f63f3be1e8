package com.prisario.music.view.recycle;

/**
 * Implemented by a view holder that shows when its row is being dragged.
 */
public interface ItemTouchHolder {
    /**
     * The row was picked up for a drag.
     */
    void onItemSelected();

    /**
     * The row was dropped; its normal background comes back.
     */
    void onItemClear();
}
