/*
 * Puts a list of header views before the subclass's items and maps positions between the two.
 * getItemCount adds both, while getItemViewType, onCreateViewHolder and onBindViewHolder send
 * header positions to the stored views and shift the rest down by the header count.
 */
package com.prisario.music.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter whose header views come first. Subclasses count and bind their own items with
 * positions that leave the headers out.
 */
public abstract class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.RecycleViewHolder> {

    /* header i has the view type HEADER_TYPE + i */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private final List<View> headers = new ArrayList<View>();

    public static class RecycleViewHolder extends RecyclerView.ViewHolder {
        public RecycleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public abstract int getDataCount();

    public abstract RecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecycleViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return headers.size() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item gets type 0 here. With 2 headers, position 1 has type Integer.MIN_VALUE + 1,
        // and position 4 has type 0 and is item 2.
        return position < headers.size() ? HEADER_TYPE + position : 0;
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            // Each header type maps to one fixed view, so that view is wrapped as it is instead of
            // inflated.
            return new RecycleViewHolder(headers.get(viewType - HEADER_TYPE));
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        // Header holders get no binding; their views show whatever was set on them before.
        if (position >= headers.size()) {
            bindItemViewHolder(holder, position - headers.size());
        }
    }
}
