/*
 * Gives every dialog of the app a title-less window built from the attached activity, an optional
 * fixed window height, and a downward swipe that dismisses for subclasses that return true from
 * supportsSwipe. setWindowHeight stores the height and writes it to the window at once if a dialog
 * already exists, and onStart writes it again.
 */
package com.prisario.music.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: no title bar, an optional window height, and a downward swipe that
 * closes the dialogs which support it.
 */
public class BaseDialogFragment extends DialogFragment {

    protected Activity activity;
    /* 0 keeps the height the dialog theme gives */
    private int windowHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so that onCreateDialog and getHostFragmentManager can use it; both assume
        // onAttach has already run.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(activity, getTheme()) {
            private float downY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (supportsSwipe()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The press point is kept for the matching ACTION_UP, and raw screen Y is
                        // used for both so they compare on one scale.
                        downY = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            && event.getRawY() - downY > getWindow().getDecorView().getHeight() / 3f) {
                        // A swipe down over a third of the dialog closes it.
                        dismiss();
                        // Consuming the up event keeps it from reaching the content; with a
                        // 900-pixel decor view the finger must travel more than 300 pixels down,
                        // and upward or shorter moves fall through to normal dispatch.
                        return true;
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        };
    }

    /**
     * Sets the height of the dialog window in pixels, or a LayoutParams constant such as
     * WRAP_CONTENT (-2). Applied when the dialog shows.
     */
    public void setWindowHeight(int height) {
        windowHeight = height;
        applyWindowHeight();
    }

    private void applyWindowHeight() {
        Dialog dialog = getDialog();
        // Zero means no height was set, and a null dialog or window means the call came before the
        // dialog exists; onStart applies the stored value later.
        if (windowHeight != 0 && dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = windowHeight;
            window.setAttributes(params);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog theme resets the window size when the content is set, so it is applied again.
        applyWindowHeight();
    }

    protected boolean supportsSwipe() {
        return false;
    }

    public FragmentManager getHostFragmentManager() {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }
}
