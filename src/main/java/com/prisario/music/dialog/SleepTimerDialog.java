/*
 * Lets the user pick a sleep-timer length: off, one of five presets, or a custom number of minutes
 * typed into a field. The selected minutes start from AppSettings, or from the saved state after a
 * restore, and updateSelection maps them onto exactly one checked row. Typing in the custom field
 * selects the custom row. OK checks the value and passes it to a parent MoreFragment if there is
 * one. The selection survives recreation through onSaveInstanceState.
 */
package com.prisario.music.dialog;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.fragment.MoreFragment;
import com.prisario.music.util.AppSettings;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

public class SleepTimerDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener {

    private View item10;
    private View item20;
    private View item30;
    private View item60;
    private View item90;
    private View customItem;
    private View closeItem;
    private ImageView closeCheck;
    private ImageView customCheck;

    private ImageView check10;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;

    private EditText customEdit;

    /**
     * Minutes chosen by the preset rows; 0 or less means the timer is off. It is read only when
     * the custom row is not checked.
     */
    private int minutes;
    /**
     * Set when restoring so that the next text change in the custom field does not move the
     * selection to the custom row.
     */
    private boolean restoringState = false;

    public static SleepTimerDialog newInstance() {
        SleepTimerDialog dlg = new SleepTimerDialog();
        return dlg;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The first change after a restore only clears the flag; any later typing checks the
        // custom row.
        if (restoringState == false) {
            selectCustom();
        } else {
            restoringState = false;
        }
    }

    private void updateSelection() {
        clearSelection();
        // For example, 45 matches no preset and checks the custom row, and onCreateView then puts
        // "45" into the field.
        if (minutes <= 0) {
            closeCheck.setSelected(true);
        } else if (minutes == 10) {
            check10.setSelected(true);
        } else if (minutes == 20) {
            check20.setSelected(true);
        } else if (minutes == 30) {
            check30.setSelected(true);
        } else if (minutes == 60) {
            check60.setSelected(true);
        } else if (minutes == 90) {
            check90.setSelected(true);
        } else {
            customCheck.setSelected(true);
        }
    }

    private void selectCustom() {
        clearSelection();
        customCheck.setSelected(true);
    }

    /**
     * Clears all seven check marks so that only one stays selected.
     */
    private void clearSelection() {
        closeCheck.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        customCheck.setSelected(false);
    }

    private void confirmSelection() {
        int time = readCustomMinutes();
        // A value of -1 means the custom input was rejected; the dialog stays open so it can be
        // corrected.
        if (time == -1) {
            ToastUtils.showToast(activity, R.string.input_error);
            return;
        }
        if (getParentFragment() != null && (getParentFragment() instanceof MoreFragment)) {
            ((MoreFragment) getParentFragment()).setSleepTimer(time);
        }
        dismiss();
    }

    /**
     * With custom checked, "45" gives 45, while an empty or non-numeric field fails to parse,
     * leaves 0 and becomes -1, as does "0". Otherwise the preset value in minutes is returned.
     */
    protected int readCustomMinutes() {
        int min = 0;
        if (customCheck.isSelected()) {
            try {
                min = Integer.parseInt(customEdit.getText().toString());
            } catch (Exception e) {
            }
            if (min == 0) {
                min = -1;
            }
        } else {
            min = minutes;
        }
        return min;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_item_close:
                // Every preset row sets minutes and then redraws the checks, but the custom
                // field's text is left as it was.
                minutes = 0;
                updateSelection();
                break;
            case R.id.sleep_item_10:
                minutes = 10;
                updateSelection();
                break;
            case R.id.sleep_item_20:
                minutes = 20;
                updateSelection();
                break;
            case R.id.sleep_item_30:
                minutes = 30;
                updateSelection();
                break;
            case R.id.sleep_item_60:
                minutes = 60;
                updateSelection();
                break;
            case R.id.sleep_item_90:
                minutes = 90;
                updateSelection();
                break;
            case R.id.sleep_item_custom:
                selectCustom();
                break;
            case R.id.dialog_button_ok:
                confirmSelection();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            minutes = savedInstanceState.getInt("time", 0);
            // A restored value is used in place of the stored setting, and the flag is set so that
            // refilling the text does not act as user typing.
            restoringState = true;
        } else {
            minutes = AppSettings.getInstance().getSleepMinutes();
        }
        View rootView = inflater.inflate(R.layout.dialog_select_sleep_time, null);

        closeItem = rootView.findViewById(R.id.sleep_item_close);
        closeCheck = (ImageView) closeItem.findViewById(R.id.sleep_item_close_check);
        closeItem.setOnClickListener(this);

        item10 = rootView.findViewById(R.id.sleep_item_10);
        check10 = (ImageView) item10.findViewById(R.id.sleep_item_10_check);
        item10.setOnClickListener(this);

        item20 = rootView.findViewById(R.id.sleep_item_20);
        check20 = (ImageView) item20.findViewById(R.id.sleep_item_20_check);
        item20.setOnClickListener(this);

        item30 = rootView.findViewById(R.id.sleep_item_30);
        check30 = (ImageView) item30.findViewById(R.id.sleep_item_30_check);
        item30.setOnClickListener(this);

        item60 = rootView.findViewById(R.id.sleep_item_60);
        check60 = (ImageView) item60.findViewById(R.id.sleep_item_60_check);
        item60.setOnClickListener(this);

        item90 = rootView.findViewById(R.id.sleep_item_90);
        check90 = (ImageView) item90.findViewById(R.id.sleep_item_90_check);
        item90.setOnClickListener(this);

        customItem = rootView.findViewById(R.id.sleep_item_custom);
        customCheck = (ImageView) customItem.findViewById(R.id.sleep_item_custom_check);
        customEdit = (EditText) customItem.findViewById(R.id.sleep_item_custom_edit);
        customItem.setOnClickListener(this);

        // Multiplies each colour channel of the field's background by 0x33 and adds 1, which
        // darkens it.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0xff333333, 1);
        customEdit.getBackground().setColorFilter(lightingColorFilter);
        // The watcher is added before the text is set from minutes, so it sees that text as a
        // change; the restore flag covers that case.
        customEdit.addTextChangedListener(this);

        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        updateSelection();
        // The field is filled only when the custom row ends up checked, so a preset value never
        // shows as custom text.
        if (customCheck.isSelected()) {
            customEdit.setText(String.valueOf(minutes));
        }
        if (ScreenUtils.isLandscape(activity)) {
            // In landscape the height is capped at two thirds of the screen, e.g. 1080 px gives
            // 720 px. Content of 480 dp that still fits wraps its content.
            int maxHeight = ScreenUtils.getScreenHeight(activity) * 2 / 3;
            if (DensityUtils.dp2px(activity, 480.0F) > maxHeight) {
                setWindowHeight(maxHeight);
            } else {
                setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detached before the views are torn down so that no later text change calls back into
        // cleared views.
        customEdit.removeTextChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An invalid custom entry (-1) is saved as 0, so after recreation the off row is checked.
        outState.putInt("time", Math.max(0, readCustomMinutes()));
    }
}
