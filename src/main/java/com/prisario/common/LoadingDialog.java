/*
 * Keeps one static progress dialog: show closes any previous one before opening an indeterminate,
 * non-cancellable dialog over the activity, and dismiss closes and forgets it.
 */
package com.prisario.common;

import android.app.Activity;
import android.app.ProgressDialog;

import app.media.mp3.com.R;

/**
 * A "please wait" dialog that cannot be cancelled, shown while work runs in the background. One
 * is open at a time.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        dismiss();
        dialog = ProgressDialog.show(activity, null, activity.getString(R.string.dlg_loading), true, false);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second dismiss does nothing.
        dialog = null;
    }
}
