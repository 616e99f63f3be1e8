/*
 * Starts a background thread from onCreateView that walks the song's folder, the external storage
 * root and each storage path from FileUtils, collecting .lrc files while skipping dot-folders and
 * folders already walked. The found files are reordered so that names containing the song title
 * come first, then posted to the list on the UI thread, where each row shows the file name over
 * its folder. Choosing one sets it through LrcLoader and calls onSettingsChanged on every
 * MyApplication listener, which BaseActivity turns into refreshLrc on its fragments.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.lb.library.FileUtils;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.base.MusicChangeListener;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the .lrc files in the song's folder and on the storage, those named after the song
 * first; the chosen one becomes the song's lyrics and the screens reload them.
 */
public class LrcSearchDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    private Music music;
    private TextView stateText;
    private ArrayAdapter<File> adapter;

    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog dialog = new LrcSearchDialog();
        Bundle args = new Bundle();
        args.putSerializable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        music = (Music) getArguments().getSerializable("music");
        View layout = inflater.inflate(R.layout.dialog_lrc_search, container, false);
        stateText = (TextView) layout.findViewById(R.id.lrc_search_state);
        // The stock two-line layout fills text1 from toString; that text is then replaced with the
        // bare name, and text2 gets the folder path.
        adapter = new ArrayAdapter<File>(activity, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                File file = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(file.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(file.getParent());
                return view;
            }
        };
        ListView list = (ListView) layout.findViewById(R.id.lrc_search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        search();
        return layout;
    }

    private void search() {
        final List<File> roots = new ArrayList<File>();
        // The song's own folder goes first, so its files lead the found order.
        roots.add(new File(music.getPath()).getParentFile());
        roots.add(Environment.getExternalStorageDirectory());
        for (String path : FileUtils.getStoragePathsWithSpace(activity)) {
            roots.add(new File(path));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<File> found = new LinkedHashSet<File>();
                // Shared across all roots, so the song's folder, walked first, is skipped when a
                // later walk over storage reaches it, and overlapping storage paths are walked
                // once.
                Set<String> visited = new LinkedHashSet<String>();
                for (File root : roots) {
                    collect(root, found, visited);
                }
                // Files named after the song come first.
                final List<File> result = new ArrayList<File>();
                String title = music.getTitle() == null ? "" : music.getTitle().toLowerCase();
                for (File file : found) {
                    // A case-insensitive substring match; a null or empty title puts no file
                    // first, which leaves plain discovery order.
                    if (!title.isEmpty() && file.getName().toLowerCase().contains(title)) {
                        result.add(file);
                    }
                }
                for (File file : found) {
                    // The second pass appends the rest in discovery order without repeating the
                    // title matches.
                    if (!result.contains(file)) {
                        result.add(file);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may have been dismissed while the walk ran, and its views are
                        // then left alone.
                        if (!isAdded()) {
                            return;
                        }
                        adapter.addAll(result);
                        stateText.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                        stateText.setText(R.string.lrc_search_none);
                    }
                });
            }
        }).start();
    }

    /** Adds the .lrc files under dir, skipping hidden folders and folders seen before. */
    private static void collect(File dir, Set<File> found, Set<String> visited) {
        // visited.add returns false for a path seen before, which stops a folder from being walked
        // twice.
        if (dir == null || !visited.add(dir.getAbsolutePath())) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Only folders are filtered by the dot rule, so a file such as ".x.lrc" still
                // counts.
                if (!file.getName().startsWith(".")) {
                    collect(file, found, visited);
                }
            } else if (file.getName().toLowerCase().endsWith(".lrc")) {
                found.add(file);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LrcLoader.setLrcFile(music, adapter.getItem(position));
        // Every listener hears this, and BaseActivity listeners pass it on as refreshLrc to their
        // shown fragments.
        for (MusicChangeListener listener : MyApplication.instance.listeners) {
            listener.onSettingsChanged();
        }
        dismiss();
    }
}
