package com.prisario.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.media.mp3.com.R;

/**
 * Stand-in of the exit helper library, which is not part of this project: it asks the user to
 * confirm, then runs the exit.
 */
public class ExitHelper {

    private static final ExitHelper instance = new ExitHelper();

    public static ExitHelper getInstance() {
        return instance;
    }

    public void requestExit(Activity activity, final Runnable exit) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.screens_exit_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exit.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
