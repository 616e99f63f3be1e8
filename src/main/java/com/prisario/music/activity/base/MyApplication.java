/*
 * Creates the one PlayManager at startup and exposes it, its player and its current song through
 * the static instance, which screens and fragments use to reach the play state. Screens join and
 * leave the listeners list, and exitApp walks that list to close them.
 */
package com.prisario.music.activity.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.MusicPlayer;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.service.MusicPlayService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: holds the one play state and the listeners of its changes.
 */
public class MyApplication extends Application {

	public static MyApplication instance;
	public static PlayManager playManager;

	/** A listener may add or remove itself while the list is being told of a change. */
	public final List<MusicChangeListener> listeners = new CopyOnWriteArrayList<MusicChangeListener>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything reads MyApplication.instance; a read before this point would see
		// null.
		instance = this;
		playManager = new PlayManager(this);
	}

	public PlayManager getPlayManager() {
		return playManager;
	}

	public MusicPlayer getPlayer() {
		return playManager.getPlayer();
	}

	public PlayManager getPlayQueue() {
		return playManager;
	}

	public Music getCurrentMusic() {
		return playManager.getCurrentMusic();
	}

	public boolean isMusicListEmpty() {
		// Empty here means there is no current song, not that the queue list is empty.
		return playManager.getCurrentMusic() == null;
	}

	/**
	 * Stops the services and finishes the open activities (each BaseActivity is a listener).
	 */
	public void exitApp() {
		stopService(new Intent(this, MusicPlayService.class));
		stopService(new Intent(this, DeskLrcService.class));
		stopService(new Intent(this, MediaScanService.class));
		// The loop walks a snapshot of the copy-on-write list, so screens that remove themselves
		// as they finish do not disturb it; listeners that are not activities are left alone.
		for (MusicChangeListener listener : listeners) {
			if (listener instanceof Activity) {
				((Activity) listener).finish();
			}
		}
	}
}
