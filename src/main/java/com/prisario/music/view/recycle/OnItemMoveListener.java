/*
 * Called by DragTouchCallback.onMove before it notifies the adapter of the move.
 */
package com.prisario.music.view.recycle;

/**
 * Implemented by an adapter whose rows can be dragged: a row moved from one adapter position to
 * another.
 */
public interface OnItemMoveListener {
    void onItemMove(int from, int to);
}
