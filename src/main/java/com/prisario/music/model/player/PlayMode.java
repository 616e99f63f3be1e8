/*
 * Lists the play modes, each with its own type number, icon and name resource. next() steps
 * through them in declaration order and wraps after the last one.
 */
package com.prisario.music.model.player;

import app.media.mp3.com.R;

/**
 * The play modes, in the order the mode button cycles through them. AppSettings keeps the ordinal.
 */
public enum PlayMode {
	/** Plays the queue in order and starts again from the top after the last song. */
	LIST_LOOP(1, R.drawable.playback_mode_loop, R.string.playback_mode_loop),
	/** Repeats the current song; the queue title shows no count for it. */
	SINGLE_LOOP(0, R.drawable.playback_mode_single, R.string.playback_mode_single),
	/** Picks a random song of the queue. */
	SHUFFLE(2, R.drawable.playback_mode_shuffle, R.string.playback_mode_shuffle),
	/** Plays the queue in order and stops after the last song. */
	IN_ORDER(3, R.drawable.playback_mode_order, R.string.playback_mode_order);

	/**
	 * Kept apart from the ordinal and not equal to it: LIST_LOOP has type 1 but ordinal 0, and
	 * SINGLE_LOOP has type 0 but ordinal 1.
	 */
	private final int type;
	private final int iconResId;
	private final int nameRes;

	PlayMode(int type, int iconResId, int nameRes) {
		this.type = type;
		this.iconResId = iconResId;
		this.nameRes = nameRes;
	}

	public int getType() {
		return type;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getNameRes() {
		return nameRes;
	}

	public PlayMode next() {
		// Wraps by taking the remainder. For IN_ORDER, ordinal 3 gives (3 + 1) % 4 = 0, which is
		// LIST_LOOP.
		return values()[(ordinal() + 1) % values().length];
	}
}
