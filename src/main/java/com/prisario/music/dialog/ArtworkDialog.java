/*
 * Builds a heading from the ArtworkInfo argument, scans the folders of the set's songs for jpg,
 * jpeg and png files, and lists them as "folder/file" rows. A row tap stores that file's absolute
 * path as the set's artwork, and the ok button, relabelled to clear, stores null. Both notify
 * MusicPlayService and dismiss, while cancel only dismisses. The set is rebuilt from ArtworkInfo
 * each time it is needed.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.prisario.music.model.artwork.ArtworkInfo;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses the artwork of a set among the pictures (jpg, png) in the folders of its songs, or
 * clears it so the set shows its default artwork again.
 */
public class ArtworkDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ArtworkInfo info;
    private final List<File> pictures = new ArrayList<File>();

    public static ArtworkDialog newInstance(ArtworkInfo info) {
        ArtworkDialog dlg = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        dlg.setArguments(bundle);
        return dlg;
    }

    private MusicSet getSet() {
        // A fresh MusicSet holding just the id and name from ArtworkInfo; FavouriteManager
        // receives it both for the song lookup and for setArtwork.
        MusicSet set = new MusicSet(info.setId);
        set.setName(info.name);
        return set;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        info = (ArtworkInfo) getArguments().getSerializable("info");
        View rootView = inflater.inflate(R.layout.dlg_list, null);
        // The heading names the set as MusicMenuDialog filled it: "title - artist", either may be empty.
        String heading = TextUtils.isEmpty(info.title) ? info.artist
                : TextUtils.isEmpty(info.artist) ? info.title : info.title + " - " + info.artist;
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(getString(R.string.dlg_manage_artwork) + ": " + heading);
        findPictures();
        List<String> rows = new ArrayList<String>();
        for (File picture : pictures) {
            // The parent folder name plus the file name keeps two covers from different folders
            // distinguishable.
            rows.add(picture.getParentFile().getName() + "/" + picture.getName());
        }
        ListView listView = (ListView) rootView.findViewById(R.id.dialog_list);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.dlg_list_item, rows));
        listView.setOnItemClickListener(this);
        // With no pictures the list is empty and a message says so, but the clear button still
        // works.
        if (pictures.isEmpty()) {
            TextView emptyView = (TextView) rootView.findViewById(R.id.dialog_empty);
            emptyView.setText(R.string.dlg_artwork_none);
            emptyView.setVisibility(View.VISIBLE);
        }
        TextView clearButton = (TextView) rootView.findViewById(R.id.dialog_button_ok);
        clearButton.setText(R.string.dlg_artwork_clear);
        clearButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return rootView;
    }

    private void findPictures() {
        // Insertion order follows the songs, and each folder is scanned once even when many songs
        // share it.
        Set<File> folders = new LinkedHashSet<File>();
        for (Music music : FavouriteManager.getInstance().getMusicList(getSet())) {
            folders.add(new File(music.getPath()).getParentFile());
        }
        for (File folder : folders) {
            File[] files = folder.listFiles();
            // listFiles gives null for a folder that is missing or cannot be read, and that folder
            // is skipped.
            if (files == null) {
                continue;
            }
            // Sorting by path gives a stable order within each folder.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // The name is lower-cased first, so COVER.JPG matches too, and isFile excludes
                // folders with picture-like names.
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    pictures.add(file);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map one-to-one onto pictures, with no header row.
        saveArtwork(pictures.get(position).getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // A null path is the clear case.
            saveArtwork(null);
        } else {
            dismiss();
        }
    }

    private void saveArtwork(String path) {
        FavouriteManager.getInstance().setArtwork(getSet(), path);
        // The screens reload their sets, whose rows then show the new artwork.
        MusicPlayService.notifyMusicChanged(activity);
        dismiss();
    }
}
