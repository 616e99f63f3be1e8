/*
 * Reads the default display's metrics and the current configuration to report screen sizes,
 * orientation and a tablet check. Each size method fetches fresh metrics, so its results follow
 * the current rotation. getScaledWidth picks a width fraction from the screen's width in inches.
 */
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 获取屏幕宽度，以像素为单位。
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScaledWidth(Context context, float widthRatio90) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width in pixels over dots per inch gives the width in inches, e.g. 1080 px at 480 dpi is
        // 2.25, which selects 0.88 in portrait or 0.68 in landscape.
        float densityDpiRatio = (float) dm.widthPixels / (float) dm.densityDpi;
        boolean isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float ratio = 0;
        if (densityDpiRatio <= 2.0f) {
            ratio = isLand ? 0.7f : 0.9f;
        } else if (densityDpiRatio <= 2.25) {
            ratio = isLand ? 0.68f : 0.88f;
        } else if (densityDpiRatio <= 3.75f) {
            ratio = isLand ? 0.62f : 0.80f;
        } else if (densityDpiRatio <= 4.8f) {
            ratio = isLand ? 0.6f : 0.7f;
        } else {
            ratio = isLand ? 0.5f : 0.6f;
        }

        // The table values correspond to a requested ratio of 0.9: passing 0.9 keeps the table
        // value and 0.45 halves it. For example, 0.88 times 1080 is 950.4, which is truncated to
        // 950.
        ratio *= (widthRatio90 / 0.9f);

        return (int) (ratio * dm.widthPixels);
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getMaxScreenSide(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The max and min sides do not depend on which way the device is turned.
        return Math.max(dm.heightPixels, dm.widthPixels);
    }

    public static int getMinScreenSide(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.heightPixels, dm.widthPixels);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTablet(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Smallest side in density-independent pixels, e.g. 1200 px at density 2.0 gives 600,
        // which counts as a tablet.
        int sw = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
        return sw >= 600;
    }

}
