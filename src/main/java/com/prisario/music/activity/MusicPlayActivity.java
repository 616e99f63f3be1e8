/*
 * Stacks the player fragment and the play-queue fragment in two containers, hiding the queue in
 * the same transaction that adds it so it never appears at start. setPlaylistVisible slides the
 * queue in or out, and the blurred artwork background is redrawn whenever the current song
 * changes.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.MusicPlayFragment;
import com.prisario.music.activity.fragment.PlayQueueFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.artwork.MusicArtwork;

/**
 * The now-playing screen. The play queue lies over it and is hidden until asked for.
 */
public class MusicPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        // After a recreation the fragment manager restores both fragments, and the queue's hidden
        // state with them.
        if (savedInstanceState == null) {
            PlayQueueFragment queue = new PlayQueueFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.play_content, new MusicPlayFragment())
                    .add(R.id.play_queue, queue)
                    .hide(queue)
                    .commit();
        }
    }

    /**
     * The screen's background is the current song's artwork, blurred.
     */
    @Override
    public void onCurrentMusicChanged(Music music) {
        // Drawn before super passes the change on.
        MusicArtwork.showArtwork(this, (ImageView) findViewById(R.id.play_background), music);
        super.onCurrentMusicChanged(music);
    }

    private Fragment getQueueFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.play_queue);
    }

    public void setPlaylistVisible(boolean visible) {
        Fragment queue = getQueueFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Set before show or hide, so the slide applies to this transaction.
        transaction.setCustomAnimations(R.anim.right_in, R.anim.right_out);
        (visible ? transaction.show(queue) : transaction.hide(queue)).commit();
    }

    /**
     * Back hides the queue when it is shown, otherwise it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // isHidden reflects the last committed show or hide, starting hidden from onCreate.
        if (!getQueueFragment().isHidden()) {
            setPlaylistVisible(false);
        } else {
            super.onBackPressed();
        }
    }
}
