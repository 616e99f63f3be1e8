/*
 * Callback set through which MyApplication's listeners, the screens among them, hear of song,
 * playback, queue, library and lyrics changes.
 */
package com.prisario.music.activity.base;

import com.prisario.music.entity.Music;

/**
 * Hears the changes of the play state. Every call comes on the main thread.
 */
public interface MusicChangeListener {

	/** Another song became current (never null). */
	void onCurrentMusicChanged(Music music);

	/**
	 * BaseActivity passes the flag to each shown fragment's updatePlayState.
	 */
	void onPlayStateChanged(boolean playing);

	/** The play position in ms, about twice a second while playing. */
	void onPlayPositionChanged(int position);

	/** The library or its sets changed: screens reload. */
	void onPlaylistChanged();

	/** The play queue changed. */
	void refreshQueue();

	/**
	 * BaseActivity leaves this empty.
	 */
	void refreshPlayMode();

	/** Lyrics or settings changed: screens refresh their lyrics. */
	void onSettingsChanged();
}
