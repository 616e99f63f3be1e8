/*
 * Registers each screen as a listener on MyApplication from onCreate to onDestroy and fans every
 * play-state event out to the BaseFragments currently shown, walking the fragment tree depth
 * first. onStart replays the current song so that fragments created with the screen start in step.
 * Queue changes take the playlist path, play-mode changes are ignored, and settings changes become
 * a lyrics refresh.
 */
package com.prisario.music.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. It listens to the play state while it exists and passes each change
 * on to every added BaseFragment, child fragments included.
 */
public class BaseActivity extends FragmentActivity implements MusicChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the listener list holds exactly the screens
        // between those two calls.
        MyApplication.instance.listeners.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fragments built while the screen was created have not heard of the playing song yet.
        Music music = MyApplication.instance.getCurrentMusic();
        if (music != null) {
            onCurrentMusicChanged(music);
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication.instance.listeners.remove(this);
        super.onDestroy();
    }

    /**
     * The added BaseFragments whose views exist, parents before their children.
     */
    private List<BaseFragment> getShownFragments() {
        List<BaseFragment> result = new ArrayList<BaseFragment>();
        collectFragments(getSupportFragmentManager().getFragments(), result);
        return result;
    }

    private void collectFragments(List<Fragment> fragments, List<BaseFragment> result) {
        for (Fragment fragment : fragments) {
            // A fragment that is not added or has no view is skipped together with all of its
            // children, so such a subtree gets no calls.
            if (fragment.isAdded() && fragment.getView() != null) {
                if (fragment instanceof BaseFragment) {
                    result.add((BaseFragment) fragment);
                }
                // Recursing only after the parent has been added gives the parent-before-child
                // order.
                collectFragments(fragment.getChildFragmentManager().getFragments(), result);
            }
        }
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.onMusicChanged(music);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.updatePlayState(playing);
        }
    }

    @Override
    public void onPlayPositionChanged(int position) {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.onProgressChanged(position);
        }
    }

    @Override
    public void onPlaylistChanged() {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.refreshData();
        }
    }

    @Override
    public void refreshQueue() {
        // A queue change is handled like a library change: each shown fragment's refreshData runs.
        onPlaylistChanged();
    }

    @Override
    public void refreshPlayMode() {
    }

    @Override
    public void onSettingsChanged() {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.refreshLrc();
        }
    }
}
