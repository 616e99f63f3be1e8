/*
 * Shows short toasts from a text or a string resource through one shared Toast.
 */
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static Toast toast;

    private static Toast makeToast(Context context, int duration, CharSequence text) {
        if (toast == null) {
            // Created once from the application context and then reused; each call resets its
            // duration and text before it is shown.
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setDuration(duration);
        toast.setText(text);
        return toast;
    }

    public static void showToast(Context context, int resId) {
        makeToast(context, Toast.LENGTH_SHORT, context.getResources().getString(resId)).show();
    }

    public static void showToast(Context context, CharSequence text) {
        makeToast(context, Toast.LENGTH_SHORT, text).show();
    }

}
