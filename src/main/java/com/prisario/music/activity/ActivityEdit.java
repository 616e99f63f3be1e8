/*
 * Lets the user tick songs of a music set in a multiple-choice list and remove them. The set comes
 * from the intent, and loadSongs fills the list from FavouriteManager. Every change of ticks goes
 * through updateSelection, which keeps the select-all box and the remove button's count in step
 * with getChosen. Removing hands the chosen songs to removeFromSet, reloads the list from the
 * manager and closes the screen when nothing is left.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the songs of the set passed under "set": the songs chosen are removed from it. The screen
 * closes when the set is left empty.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MusicSet set;
    private ArrayList<Music> songs;
    private ListView listView;
    private CheckBox selectAll;
    private TextView removeView;

    /**
     * Favourites, playlists and recent plays keep lists of their own, so the songs leave that
     * list. The other sets are views of the library, so the songs leave the library, and the
     * queue is reloaded without them.
     */
    public static void removeFromSet(Context context, List<Music> removed, MusicSet set) {
        // Sets with a positive id or id -2 take the first branch; any other id, zero or negative,
        // deletes the songs from the library itself.
        if (set.getId() > 0 || set.getId() == -2) {
            FavouriteManager.getInstance().removeMusicFromSet(removed, set);
            // Favourites also mark the playing song.
            if (set.getId() == 1) {
                MusicPlayService.refreshCurrentMusic(context, null);
            }
            MusicPlayService.notifyMusicChanged(context);
        } else {
            FavouriteManager.getInstance().deleteMusic(removed);
            MusicPlayService.refreshMusicList(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_activity_edit);
        // The set must be passed as a Serializable extra under "set". For id -6 its name is
        // treated as a path and the title shows only the last segment.
        set = (MusicSet) getIntent().getSerializableExtra("set");
        ((TextView) findViewById(R.id.edit_title)).setText(set.getId() == -6 ? new File(set.getName()).getName() : set.getName());
        listView = (ListView) findViewById(R.id.edit_list);
        listView.setOnItemClickListener(this);
        selectAll = (CheckBox) findViewById(R.id.edit_select_all);
        selectAll.setOnClickListener(this);
        removeView = (TextView) findViewById(R.id.edit_remove);
        removeView.setOnClickListener(this);
        findViewById(R.id.edit_back).setOnClickListener(this);
        loadSongs();
    }

    private void loadSongs() {
        // Read again from the manager each time, so after a removal the list shows what the set
        // now holds.
        songs = FavouriteManager.getInstance().getMusicList(set);
        List<String> rows = new ArrayList<String>();
        for (Music music : songs) {
            rows.add(music.getTitle() + " - " + music.getArtist());
        }
        // Clearing first stops ticks at old positions from landing on the different songs now at
        // those positions.
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // Brings the count back to zero and unticks select-all for the fresh list.
        updateSelection();
    }

    private ArrayList<Music> getChosen() {
        ArrayList<Music> chosen = new ArrayList<Music>();
        // Positions never ticked read as false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < songs.size(); i++) {
            if (checked.get(i)) {
                chosen.add(songs.get(i));
            }
        }
        return chosen;
    }

    private void updateSelection() {
        int count = getChosen().size();
        // The count > 0 test keeps select-all unticked for an empty list, where 0 would otherwise
        // equal the size 0.
        selectAll.setChecked(count > 0 && count == songs.size());
        removeView.setText(getString(R.string.dlg_remove) + " (" + count + ")");
        // With nothing chosen the button is disabled, so this screen never passes an empty list to
        // removeFromSet.
        removeView.setEnabled(count > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has already toggled the row when this runs; only the summary needs refreshing.
        updateSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_back:
                finish();
                break;
            case R.id.edit_select_all:
                for (int i = 0; i < songs.size(); i++) {
                    // The box has already flipped its own state by the time onClick runs, so its
                    // new value is applied to every row.
                    listView.setItemChecked(i, selectAll.isChecked());
                }
                updateSelection();
                break;
            case R.id.edit_remove:
                removeFromSet(this, getChosen(), set);
                // Reloading also clears the ticks, so nothing stays chosen after a removal.
                loadSongs();
                if (songs.isEmpty()) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
