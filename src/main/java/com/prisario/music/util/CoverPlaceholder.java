/*
 * Supplies placeholder artwork and builds the fixed sets the screens share, each with a set id
 * fixed here and a localized name.
 */
package com.prisario.music.util;

import android.content.Context;

import app.media.mp3.com.R;

import com.prisario.music.entity.MusicSet;

/**
 * Placeholder artwork for each kind of set, and the fixed sets that every screen shares.
 */
public class CoverPlaceholder {

	/**
	 * The drawable shown for a song or set of the given set id while it has no artwork of its own.
	 */
	public static int getDefaultArtwork(int setId) {
		// setId is ignored, so every set gets the same drawable.
		return R.drawable.th_music;
	}

	/**
	 * Each call builds a new MusicSet, so callers never share one object.
	 */
	private static MusicSet createSet(int id, String name) {
		MusicSet set = new MusicSet(id);
		set.setName(name);
		return set;
	}

	public static MusicSet getDefaultMusicSet(Context context) {
		// The name is the first entry of main_spinner_entries.
		return createSet(-1, context.getResources().getStringArray(R.array.main_spinner_entries)[0]);
	}

	public static MusicSet getRecentPlaySet(Context context) {
		return createSet(-2, context.getString(R.string.recent_play));
	}

	public static MusicSet getRecentAddSet(Context context) {
		return createSet(-3, context.getString(R.string.recent_add));
	}

	public static MusicSet getFavouriteSet(Context context) {
		return createSet(1, context.getString(R.string.favourite));
	}
}
