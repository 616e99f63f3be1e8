/*
 * Replaces the play and remove actions of the song menu so they work on the PlayManager's queue
 * instead of on a set. The grid, the share entry and the add-to entry are inherited unchanged.
 */
package com.prisario.music.dialog;

import android.os.Bundle;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

/**
 * The song menu for a song of the play queue: play plays it where it stands in the queue and
 * remove takes it out of the queue.
 */
public class PlayQueueMenuDialog extends SongMenuDialog {

    /**
     * Only the song is stored, so the inherited set field reads back as null in onCreateView.
     */
    public static PlayQueueMenuDialog newInstance(Music music) {
        PlayQueueMenuDialog dlg = new PlayQueueMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    protected void play() {
        // The index comes from indexOf on a copy of the queue, which matches by song id through
        // Music.equals.
        MusicPlayService.playQueueIndex(activity, MyApplication.instance.getPlayManager().getMusicList().indexOf(music));
    }

    @Override
    protected void remove() {
        MusicPlayService.removeMusic(activity, music);
    }
}
