/*
 * Reuses EditNameDialog's form and checks but starts empty, and on confirm inserts a playlist and
 * then fills it according to mode.
 */
package com.prisario.music.dialog;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes a new playlist under the name typed. Mode 0 leaves it empty, mode 1 fills it with the
 * songs of the given set or with the given song (AddToSetDialog), mode 2 with the play queue.
 */
public class CreatePlaylistDialog extends EditNameDialog {

    public static CreatePlaylistDialog newInstance(MusicSet set, Music music, int mode) {
        return withArguments(new CreatePlaylistDialog(), set, music, mode);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dlg_new_playlist);
    }

    @Override
    protected String getOldName() {
        // With no old name, any entry differs from it, so EditNameDialog always checks the entry
        // against existing playlists before save.
        return null;
    }

    @Override
    protected void save(String name) {
        // The playlist is inserted before mode is checked, so mode 0 or any unknown mode still
        // creates it empty.
        MusicSet playlist = FavouriteManager.getInstance().insertPlaylist(name);
        List<Music> songs;
        if (mode == 2) {
            songs = new ArrayList<Music>(MyApplication.instance.getPlayManager().getMusicList());
        } else if (mode == 1) {
            songs = set != null ? FavouriteManager.getInstance().getMusicList(set) : Collections.singletonList(music);
        } else {
            return;
        }
        // An empty source, such as an empty queue, leaves the new playlist empty without calling
        // addMusicToSet.
        if (!songs.isEmpty()) {
            FavouriteManager.getInstance().addMusicToSet(songs, playlist);
        }
    }
}
