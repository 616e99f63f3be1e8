package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in of the app wall library's badge view (see AppWallManager): the number of recommended
 * apps, shown as text.
 */
public class AppWallCountView extends TextView {

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
