/*
 * Shows a string array resource as a modal single-choice popup anchored to a view, and reports the
 * tapped entry and its index to the listener. The checked row comes from setSelection and defaults
 * to 0; a tap does not change it, so the caller sets it again before the next show.
 */
package com.prisario.music.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

/**
 * A drop-down list of a string array under an anchor view, with the current entry checked.
 */
public class SpinnerMenu implements AdapterView.OnItemClickListener {

    public interface SpinnerMenuListener {
        void onSpinnerSelected(String result, int index);
    }

    private final ListPopupWindow popupWindow;
    private final String[] entries;
    private SpinnerMenuListener listener;
    private int selection;

    public SpinnerMenu(Context context, View anchor, int arrayRes) {
        entries = context.getResources().getStringArray(arrayRes);
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, entries));
        // Wide enough for the longest entry even when the anchor is narrow.
        popupWindow.setContentWidth((int) (220 * context.getResources().getDisplayMetrics().density));
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(this);
    }

    public void setSelection(int index) {
        selection = index;
    }

    public void setListener(SpinnerMenuListener listener) {
        this.listener = listener;
    }

    public void show() {
        // show runs before the list is touched because the popup creates its ListView on show; the
        // checked row is applied again on every show.
        popupWindow.show();
        ListView listView = popupWindow.getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(selection, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before the callback; with no listener a tap only closes the popup.
        popupWindow.dismiss();
        if (listener != null) {
            listener.onSpinnerSelected(entries[position], position);
        }
    }
}
