package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in of the app wall library (an ad service that recommends other apps), which is not part
 * of this project. It has no apps to recommend: the wall shows nothing and the count is empty.
 */
public class AppWallManager {

    public static void showAppWall(Activity activity) {
    }

    public static String getCountText(Context context) {
        return "";
    }
}
