/*
 * Scales dp by the screen density and adds 0.5 before truncating, so 7 dp at density 1.5 (10.5)
 * gives 11 px.
 */
package com.lb.library;

import android.content.Context;

public class DensityUtils {

	/**
	 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
