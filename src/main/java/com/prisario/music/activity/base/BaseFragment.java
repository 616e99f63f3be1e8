/*
 * Holds empty hooks that BaseActivity calls for each play-state event, plus a loadData helper.
 * getDataSource runs on BackgroundExecutor, and its result is posted back through the cached
 * activity's UI thread to onDataLoaded. The remaining helpers reach the host's fragment manager
 * and the shared player and queue held by MyApplication.
 */
package com.prisario.music.activity.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.MusicPlayer;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.widget.BackgroundExecutor;

/**
 * Base of the app's fragments. The hosting BaseActivity calls the hooks on a change of the play
 * state; loadData runs getDataSource off the UI thread and hands its result to onDataLoaded.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public void onMusicChanged(Music music) {
    }

    public void onProgressChanged(int progress) {
    }

    public void updatePlayState(boolean isPlaying) {
    }

    /**
     * Called when the library or the play queue changed.
     */
    public void refreshData() {
    }

    /**
     * Called when the lyrics or their settings changed.
     */
    public void refreshLrc() {
    }

    /**
     * Runs on the BackgroundExecutor thread, so it must not touch views; a null return still
     * reaches onDataLoaded as null.
     */
    protected Object getDataSource() {
        return null;
    }

    /**
     * Receives on the UI thread what getDataSource gave; dropped once the fragment is removed.
     */
    protected void onDataLoaded(Object data) {
    }

    public void loadData() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final Object data = getDataSource();
                // loadData needs onAttach to have run first, since activity is null before then.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded()) {
                            onDataLoaded(data);
                        }
                    }
                });
            }
        });
    }

    protected void onBackPressed() {
        activity.onBackPressed();
    }

    public FragmentManager getHostFragmentManager() {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    public MusicPlayer getPlayer() {
        return MyApplication.instance.getPlayer();
    }

    public PlayManager getPlayQueue() {
        // The same PlayManager object that MyApplication.getPlayManager returns.
        return MyApplication.instance.getPlayQueue();
    }

    public String getFragmentTag() {
        // Every instance of one class gets the same tag, so a tag identifies the class, not the
        // instance.
        return getClass().getSimpleName();
    }
}
