/*
 * Every intent made here is explicit, naming MusicPlayService by class; the action string and the
 * optional extra are all it carries.
 */
package com.prisario.music.util;

import android.content.Context;
import android.content.Intent;

import com.prisario.music.service.MusicPlayService;

import java.io.Serializable;

/**
 * Builds the intents that carry an action to MusicPlayService.
 */
public class ActionIntentFactory {

	public static Intent createIntent(Context context, String action) {
		return new Intent(context, MusicPlayService.class).setAction(action);
	}

	/**
	 * The extra is the song an action is about; null means the current song.
	 */
	public static Intent createIntentWithExtra(Context context, String action, Serializable extra) {
		// The extra goes under the key "music" even when it is null.
		return createIntent(context, action).putExtra("music", extra);
	}
}
