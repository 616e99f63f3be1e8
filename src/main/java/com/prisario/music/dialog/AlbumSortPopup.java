/*
 * Shows the album sort popup, with four sort-field rows and a reverse-order row whose checked
 * states come from AppSettings. createContentView marks the row for the stored field and the
 * reverse flag, and it tags each row with its index. onClick turns that index back into a setting,
 * tells the favourites manager, refreshes the music list through the play service and dismisses
 * the popup. The next popup is built from the new settings.
 */
package com.prisario.music.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.lb.library.ScreenUtils;

public class AlbumSortPopup extends SortMenu {

    /**
     * Strings in row order; one of them is stored as the album sort setting, and the last is a
     * count expression rather than a plain column.
     */
    private static final String[] SORT_FIELDS = { "album", "artist", "year", "count(musictbl._id)", };

    public AlbumSortPopup(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(Activity activity) {
        View root = LayoutInflater.from(activity).inflate(R.layout.popup_sort_by_album, null);

        int iconSize = getIconSize();

        // 从设置中读取 是否倒序
        boolean reverse = AppSettings.getInstance().isAlbumSortReverse();
        // 从设置中读取 选中第几项
        int sortOrderItem = findSortIndex(SORT_FIELDS, AppSettings.getInstance().getAlbumSort());

        // Rows 0 to 3 follow SORT_FIELDS and row 4 is the reverse toggle, in the same order as
        // stringIds.
        TextView[] itemViews = new TextView[5];
        // 对应 StringID 对应id
        int[] stringIds = { R.id.sort_album_title, R.id.sort_album_artist, R.id.sort_album_year, R.id.sort_album_music_count, R.id.sort_reverse };

        for (int i = 0; i < itemViews.length; ++i) {
            itemViews[i] = (TextView) root.findViewById(stringIds[i]);

            Drawable drawable;
            // Sort-field rows get round icons, and only the row equal to sortOrderItem is checked;
            // the last row gets a square checkbox icon from the reverse flag.
            if (i < itemViews.length - 1) {
                if (sortOrderItem == i) {
                    itemViews[i].setSelected(true);
                    drawable = hostActivity.getResources().getDrawable(R.drawable.ic_circle_checked);
                } else {
                    drawable = hostActivity.getResources().getDrawable(R.drawable.ic_circle_unchecked);
                    itemViews[i].setSelected(false);
                }
            } else {
                if (reverse) {
                    itemViews[i].setSelected(true);
                    drawable = hostActivity.getResources().getDrawable(R.drawable.ic_rect_checked);
                } else {
                    itemViews[i].setSelected(false);
                    drawable = hostActivity.getResources().getDrawable(R.drawable.ic_rect_unchecked_g);
                }
            }
            // setCompoundDrawables draws nothing without bounds, so each icon is sized to iconSize
            // before it is attached at the right end.
            drawable.setBounds(0, 0, iconSize, iconSize);
            itemViews[i].setCompoundDrawables(null, null, drawable, null);
            itemViews[i].setOnClickListener(this);
            // tag 为自定义的 id
            itemViews[i].setTag(i);
        }

        if (ScreenUtils.isTablet(hostActivity)) {
            root.findViewById(R.id.sort_title).setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // A tag of 4 (SORT_FIELDS.length) is the reverse row; it stores the opposite of its shown
        // state, so a checked row turns reverse off.
        if (tag == SORT_FIELDS.length) {
            // 除去排序选择剩下的就是倒序了
            AppSettings.getInstance().setAlbumSortReverse(!v.isSelected());
        } else {
            // 返回设置从 view 中获取 id 的字符串表示形式 以Sqlite 识别
            AppSettings.getInstance().setAlbumSort(SORT_FIELDS[tag]);
        }
        FavouriteManager.getInstance().onAlbumSortChanged();
        MusicPlayService.refreshMusicList(hostActivity);
        popupWindow.dismiss();
    }
}
