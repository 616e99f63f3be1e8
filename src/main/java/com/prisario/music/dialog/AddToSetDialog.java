/*
 * Lists playlists from FavouriteManager under a leading new-playlist row. On a pick it adds either
 * every song of the given set or the single given song to the chosen target. The first row hands
 * over to CreatePlaylistDialog in mode 1 with the same set and song. Every pick and the cancel
 * button dismiss first. After adding, it asks MusicPlayService to spread the change and shows a
 * toast naming the target.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds the songs of a set, or one song, to favourites, to a playlist, or to a new playlist (the
 * first row).
 */
public class AddToSetDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MusicSet source;
    private Music music;
    private ArrayList<MusicSet> targets;

    /**
     * Only one of set and music is put in the arguments; the other reads back as null in
     * onCreateView, and that null decides what gets added.
     */
    public static AddToSetDialog newInstance(MusicSet set) {
        AddToSetDialog dlg = new AddToSetDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", set);
        dlg.setArguments(bundle);
        return dlg;
    }

    public static AddToSetDialog newInstance(Music music) {
        AddToSetDialog dlg = new AddToSetDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        source = (MusicSet) getArguments().getSerializable("set");
        music = (Music) getArguments().getSerializable("music");
        View rootView = inflater.inflate(R.layout.dlg_list, null);
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(R.string.add_to);
        targets = FavouriteManager.getInstance().getPlaylists(true);
        List<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.dlg_new_playlist));
        for (MusicSet target : targets) {
            // Each row reads like "Road trip (12)", and row i+1 shows targets[i].
            rows.add(target.getName() + " (" + target.getCount() + ")");
        }
        ListView listView = (ListView) rootView.findViewById(R.id.dialog_list);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.dlg_list_item, rows));
        listView.setOnItemClickListener(this);
        // There is no confirm step, because a row tap acts at once, so only cancel is shown.
        rootView.findViewById(R.id.dialog_button_ok).setVisibility(View.GONE);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (position == 0) {
            // Mode 1 makes the new playlist take the same songs this pick would have added.
            CreatePlaylistDialog.newInstance(source, music, 1).show(getHostFragmentManager(), null);
            return;
        }
        // Row 0 is the new-playlist row, so row 3 maps to targets index 2.
        MusicSet target = targets.get(position - 1);
        // With a set, its whole song list is fetched; with only a song, a one-item list is used.
        List<Music> songs = source != null ? FavouriteManager.getInstance().getMusicList(source) : Collections.singletonList(music);
        FavouriteManager.getInstance().addMusicToSet(songs, target);
        // Favourites also mark the playing song.
        if (target.getId() == 1) {
            MusicPlayService.refreshCurrentMusic(activity, null);
        }
        MusicPlayService.notifyMusicChanged(activity);
        ToastUtils.showToast(activity, getString(R.string.dlg_added, target.getName()));
    }
}
