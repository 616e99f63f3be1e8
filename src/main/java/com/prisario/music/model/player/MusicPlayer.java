/*
 * Keeps the chosen song and a prepared flag beside one MediaPlayer. setMusic resets the player and
 * clears the flag, and start prepares synchronously on its first call after that, then starts
 * playback. Position and playing state read as 0 and false until a start has prepared the song.
 */
package com.prisario.music.model.player;

import android.media.MediaPlayer;

import com.prisario.music.entity.Music;

/**
 * Wraps one android.media.MediaPlayer. A song is prepared only when it is first started, so a song
 * can be chosen without loading its file.
 */
public class MusicPlayer {

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private Music currentMusic;
	/** Read from the widget threads too. */
	private volatile boolean prepared;

	/**
	 * Chooses the song that start() plays, from its beginning.
	 */
	public void setMusic(Music music) {
		// The flag is cleared before the reset, so a reader on another thread does not see
		// prepared as true for a player being reset.
		prepared = false;
		mediaPlayer.reset();
		currentMusic = music;
	}

	public boolean play(Music music) {
		setMusic(music);
		return start();
	}

	/**
	 * Starts or resumes the chosen song. False when there is none or its file cannot be played.
	 */
	public boolean start() {
		if (!prepared) {
			if (currentMusic == null) {
				return false;
			}
			try {
				mediaPlayer.setDataSource(currentMusic.getPath());
				// prepare blocks the calling thread until the file is loaded.
				mediaPlayer.prepare();
			} catch (Exception e) {
				// On failure the player goes back to idle and prepared stays false, so the next
				// start tries the same song again.
				mediaPlayer.reset();
				return false;
			}
			prepared = true;
		}
		mediaPlayer.start();
		return true;
	}

	public void pause() {
		// Only a prepared player that is playing gets paused; otherwise the call does nothing.
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public Music getCurrentMusic() {
		return currentMusic;
	}

	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mediaPlayer.setOnCompletionListener(listener);
	}
}
