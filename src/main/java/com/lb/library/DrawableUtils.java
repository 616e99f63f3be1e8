/*
 * Holds shared state sets and builds a color drawable that switches between a normal color and a
 * pressed color.
 */
package com.lb.library;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	public static final int[] EMPTY_STATE = new int[0];
	public static final int[] STATE_PRESSED_ENABLED = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
	public static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };
	public static final int[] STATE_CHECKED = new int[] { android.R.attr.state_checked };
	/**
	 * A negated attribute matches only when that state is absent, so this set means not checked.
	 */
	public static final int[] STATE_UNCHECKED = new int[] { -android.R.attr.state_checked };
	public static final int[] STATE_DISABLED = new int[] { -android.R.attr.state_enabled };

	public static Drawable createColorStateDrawable(int normalColor, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		// Pressed is added first because a StateListDrawable uses the first set that matches, and
		// the empty set matches every state.
		drawable.addState(STATE_PRESSED_ENABLED, new ColorDrawable(pressedColor));
		drawable.addState(EMPTY_STATE, new ColorDrawable(normalColor));
		drawable.setState(EMPTY_STATE);
		return drawable;
	}
}
