/*
 * Menu dialog that turns the static ITEMS table into a grid of text-and-icon cells. A tap maps its
 * position back to an ITEMS row and dispatches on that row's string id. play and remove are
 * protected hooks, so a subclass can change those two entries while keeping the grid, the title
 * and the add-to and share entries. The song and the set come from the fragment arguments and are
 * read in onCreateView, before any tap can happen.
 */
package com.prisario.music.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action menu for one song of a set: play it in the set, add it to a set, share it, remove it.
 */
public class SongMenuDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /** Text and icon of each entry; the text tells the entries apart. */
    private static final int[][] ITEMS = { { R.string.operation_play, R.drawable.ic_menu_play },
            { R.string.add_to, R.drawable.ic_menu_add }, { R.string.slidingmenu_share, R.drawable.ic_menu_share },
            { R.string.dlg_remove, R.drawable.ic_menu_remove } };

    /**
     * Filled from the arguments in onCreateView; subclass overrides read them as well.
     */
    protected Music music;
    protected MusicSet set;

    public static SongMenuDialog newInstance(Music music, MusicSet set) {
        SongMenuDialog dlg = new SongMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        bundle.putSerializable("set", set);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        music = (Music) getArguments().getSerializable("music");
        set = (MusicSet) getArguments().getSerializable("set");
        View rootView = inflater.inflate(R.layout.dialog_set_menu, null);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int[] item : ITEMS) {
            Map<String, Object> row = new HashMap<String, Object>();
            // item[0] is a string id, resolved to its text now; item[1] stays a drawable id, which
            // the adapter sets as the image.
            row.put("text", getString(item[0]));
            row.put("icon", item[1]);
            data.add(row);
        }
        GridView grid = (GridView) rootView.findViewById(R.id.music_menu_grid);
        // The from and to arrays pair up by position: "text" goes to item_text and "icon" goes to
        // item_image.
        grid.setAdapter(new SimpleAdapter(activity, data, R.layout.dialog_music_menu_item, new String[] { "text", "icon" },
                new int[] { R.id.item_text, R.id.item_image }));
        grid.setOnItemClickListener(this);
        ((TextView) rootView.findViewById(R.id.music_menu_title)).setText(music.getTitle());
        setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return rootView;
    }

    @Override
    protected boolean supportsSwipe() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu closes before any action runs, including the add-to dialog it opens next.
        dismiss();
        // The position indexes ITEMS directly, which holds because the adapter rows were built
        // from ITEMS in the same order. The default branch is the fourth row, remove.
        switch (ITEMS[position][0]) {
            case R.string.operation_play:
                play();
                break;
            case R.string.add_to:
                AddToSetDialog.newInstance(music).show(getHostFragmentManager(), null);
                break;
            case R.string.slidingmenu_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The song is shared as a file Uri built from its path, with a generic audio MIME
                // type.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(music.getPath())));
                intent.setType("audio/*");
                try {
                    activity.startActivity(Intent.createChooser(intent, getString(R.string.slidingmenu_share)));
                } catch (Exception e) {
                    // Any exception from starting the chooser is only printed; the menu is already
                    // closed.
                    e.printStackTrace();
                }
                break;
            default:
                remove();
                break;
        }
    }

    protected void play() {
        // Plays the whole set, starting at this song.
        MusicPlayService.playMusicSet(activity, set, music);
    }

    protected void remove() {
        // Removes just this one song, passed as a one-item list to the same helper that removes a
        // set's full list.
        ActivityEdit.removeFromSet(activity, Collections.singletonList(music), set);
    }
}
