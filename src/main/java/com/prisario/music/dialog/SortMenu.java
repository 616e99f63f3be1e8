/*
 * Popup of sort choices shown under an anchor view. show builds the content anew from AppSettings
 * every time, so the checked rows reflect the stored sort. A tap writes the new sort field or
 * flips the reverse flag in AppSettings, asks the service to refresh, and closes the popup.
 * onClick tells rows apart by the tag set to each row's index, so the order of ids, the order of
 * SORT_FIELDS and the tags must stay aligned.
 */
package com.prisario.music.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.lb.library.DensityUtils;

/**
 * Popup that picks the song sort column and direction. Subclasses give the album and artist
 * pages their own rows through createContentView and onClick.
 */
public class SortMenu implements View.OnClickListener {

    /** Columns of the song table, in the order of the rows of popup_sort_by_music. */
    private static final String[] SORT_FIELDS = { "title", "artist", "album" };

    /**
     * Kept for inflating, sizing and the service call.
     */
    protected Activity hostActivity;
    /**
     * Set only by show, so onClick relies on show having run first.
     */
    protected PopupWindow popupWindow;

    public SortMenu(Activity activity) {
        hostActivity = activity;
    }

    protected View createContentView(Activity activity) {
        View root = LayoutInflater.from(activity).inflate(R.layout.popup_sort_by_music, null);
        int iconSize = getIconSize();
        // -1 when the stored sort is none of the three fields, in which case no radio row is
        // checked.
        int selected = findSortIndex(SORT_FIELDS, AppSettings.getInstance().getMusicSort());
        // The first three ids line up with SORT_FIELDS. The fourth, at index 3 (equal to
        // SORT_FIELDS.length), is the reverse row.
        int[] ids = { R.id.sort_music_title, R.id.sort_music_artist, R.id.sort_music_album, R.id.sort_reverse };
        for (int i = 0; i < ids.length; i++) {
            TextView item = (TextView) root.findViewById(ids[i]);
            // The last row is the reverse checkbox, the others a radio group.
            boolean checked = i < SORT_FIELDS.length ? i == selected : AppSettings.getInstance().isMusicSortReverse();
            int icon = i < SORT_FIELDS.length ? (checked ? R.drawable.ic_circle_checked : R.drawable.ic_circle_unchecked)
                    : (checked ? R.drawable.ic_rect_checked : R.drawable.ic_rect_unchecked_g);
            Drawable drawable = activity.getResources().getDrawable(icon);
            // setCompoundDrawables uses the drawable's bounds as given, so they are set here to a
            // 20 dp square.
            drawable.setBounds(0, 0, iconSize, iconSize);
            item.setCompoundDrawables(null, null, drawable, null);
            // The selected state records the checked state; onClick reads it back for the reverse
            // row.
            item.setSelected(checked);
            item.setTag(i);
            item.setOnClickListener(this);
        }
        return root;
    }

    protected int getIconSize() {
        // 20 dp converted to pixels for the screen density.
        return DensityUtils.dp2px(hostActivity, 20);
    }

    /** The index of value in fields, or -1 when no row matches (then no row is checked). */
    protected int findSortIndex(String[] fields, String value) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public void show(View anchor) {
        // A new window is made on every show; the last argument makes it focusable.
        popupWindow = new PopupWindow(createContentView(hostActivity), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // Tag 3 is the reverse row. Its selected state was the stored flag when the popup was
        // built, so negating it toggles the setting: with reverse off, the row is unselected and
        // true is stored.
        if (tag == SORT_FIELDS.length) {
            AppSettings.getInstance().setMusicSortReverse(!v.isSelected());
        } else {
            // Tags 0 to 2 index SORT_FIELDS; for example, tag 1 stores "artist".
            AppSettings.getInstance().setMusicSort(SORT_FIELDS[tag]);
        }
        // The service reloads the queue's set and tells the screens to reload their lists.
        MusicPlayService.refreshMusicList(hostActivity);
        // Closing drops this content, and the next show rebuilds it from the new settings.
        popupWindow.dismiss();
    }
}
