package com.prisario.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in of the app wall library's count receiver (see AppWallManager). The library would send
 * ACTION_COUNT_CHANGED with the new count text; this stand-in passes it to the listener.
 */
public class AppWallReceiver extends BroadcastReceiver {

    private static final String ACTION_COUNT_CHANGED = "com.prisario.appwall.COUNT_CHANGED";
    private static final String EXTRA_COUNT = "count";

    public interface OnCountChangeListener {
        void onCountChanged(String count);
    }

    private final OnCountChangeListener listener;

    public AppWallReceiver(OnCountChangeListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION_COUNT_CHANGED));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onCountChanged(intent.getStringExtra(EXTRA_COUNT));
    }
}
