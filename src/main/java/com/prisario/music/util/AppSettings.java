/*
 * Wraps one private SharedPreferences file named "settings" behind a process-wide instance with
 * typed getters and setters. Every setter goes through put, which picks the editor method by the
 * value's runtime type and applies the edit. Getters read the file directly and fall back to the
 * default written at each call, so a key never written reads as that default.
 */
package com.prisario.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.music.activity.base.MyApplication;

/**
 * The app's stored settings, kept in SharedPreferences.
 */
public class AppSettings {

	private static AppSettings instance;
	private final Context context;
	private final SharedPreferences preferences;

	private AppSettings(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot each build an instance; the identity check means the
	 * instance always wraps whatever MyApplication.instance is at call time.
	 */
	public static synchronized AppSettings getInstance() {
		// A new application (each Robolectric test has one) gets its own preferences.
		if (instance == null || instance.context != MyApplication.instance) {
			instance = new AppSettings(MyApplication.instance);
		}
		return instance;
	}

	/**
	 * The branch follows the boxed type: a boolean setter arrives as Boolean, an int as Integer, a
	 * long as Long. Anything else is cast to String, so a value of another type throws
	 * ClassCastException, and a null reaches putString.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		// apply updates the in-memory values at once, so a getter called right after a setter sees
		// the new value, while the disk write happens later.
		editor.apply();
	}

	public boolean isFilterShortAudio() {
		return preferences.getBoolean("filter_short_audio", true);
	}

	public void setFilterShortAudio(boolean filter) {
		put("filter_short_audio", filter);
	}

	public boolean isFilterRingtone() {
		return preferences.getBoolean("filter_ringtone", true);
	}

	public void setFilterRingtone(boolean filter) {
		put("filter_ringtone", filter);
	}

	public long getPlaylistSyncTime() {
		return preferences.getLong("playlist_sync_time", 0);
	}

	public void setPlaylistSyncTime(long time) {
		put("playlist_sync_time", time);
	}

	public int getMainPageIndex() {
		return preferences.getInt("main_page_index", 0);
	}

	public void setMainPageIndex(int index) {
		put("main_page_index", index);
	}

	public long getSleepEndTime() {
		return preferences.getLong("sleep_end_time", 0);
	}

	public void setSleepEndTime(long time) {
		put("sleep_end_time", time);
	}

	public int getSleepMinutes() {
		return preferences.getInt("sleep_minutes", 0);
	}

	public void setSleepMinutes(int minutes) {
		put("sleep_minutes", minutes);
	}

	public boolean isDeskLrcShown() {
		return preferences.getBoolean("desk_lrc_shown", false);
	}

	public void setDeskLrcShown(boolean shown) {
		put("desk_lrc_shown", shown);
	}

	public boolean isShowGuide() {
		return preferences.getBoolean("show_guide", true);
	}

	public void setShowGuide(boolean show) {
		put("show_guide", show);
	}

	/**
	 * Sort keys are free strings; the defaults "album", "artist" and "title" apply until a setter
	 * stores another.
	 */
	public String getAlbumSort() {
		return preferences.getString("album_sort", "album");
	}

	public void setAlbumSort(String sort) {
		put("album_sort", sort);
	}

	public boolean isAlbumSortReverse() {
		return preferences.getBoolean("album_sort_reverse", false);
	}

	public void setAlbumSortReverse(boolean reverse) {
		put("album_sort_reverse", reverse);
	}

	public String getArtistSort() {
		return preferences.getString("artist_sort", "artist");
	}

	public void setArtistSort(String sort) {
		put("artist_sort", sort);
	}

	public boolean isArtistSortReverse() {
		return preferences.getBoolean("artist_sort_reverse", false);
	}

	public void setArtistSortReverse(boolean reverse) {
		put("artist_sort_reverse", reverse);
	}

	public String getMusicSort() {
		return preferences.getString("music_sort", "title");
	}

	public void setMusicSort(String sort) {
		put("music_sort", sort);
	}

	public boolean isMusicSortReverse() {
		return preferences.getBoolean("music_sort_reverse", false);
	}

	public void setMusicSortReverse(boolean reverse) {
		put("music_sort_reverse", reverse);
	}

	/**
	 * The play mode is stored as a bare int, and 0 is returned when none was saved.
	 */
	public int getPlayMode() {
		return preferences.getInt("play_mode", 0);
	}

	public void setPlayMode(int mode) {
		put("play_mode", mode);
	}
}
