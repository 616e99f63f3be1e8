/*
 * Shows the side menu of the music app: entries open the scan, settings, equalizer and sharing
 * screens, exit the app, show a sleep-timer dialog and the app wall, and a toggle switches desktop
 * lyrics. The sleep timer's end time is stored in AppSettings; setSleepTimer writes it and
 * timerHandler reads it once a second to show the time left, so the display follows the stored
 * value. onCreateView wires the views, starts the countdown and registers the app-wall receiver,
 * and onDestroyView undoes those last two. The lyrics toggle gets its listener only in onResume,
 * after its state is restored.
 */
package com.prisario.music.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.media.mp3.com.R;

import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.AppWallReceiver;
import com.prisario.exit.ExitHelper;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.SleepTimerDialog;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;

public class MoreFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ImageView backButton;
    private TextView sleepSurplusText;
    private ToggleButton deskLrcToggle;
    private AppWallCountView giftCountView;
    private View giftView;
    private AppWallReceiver appWallReceiver;
    /**
     * Each message works out the time left again and, while some remains, posts itself one second
     * later, so a single message keeps the countdown going until the end time passes. Every
     * message uses what 0, which is what onDestroyView removes.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The time left comes from the stored end time on every tick, not from a counter, so
            // delays between ticks do not add up.
            long time = AppSettings.getInstance().getSleepEndTime()
                    - System.currentTimeMillis();
            if (time > 0) {
                sleepSurplusText.setText(TimeUtils.formatDuration(time));
                sendEmptyMessageDelayed(0, 1000);
            } else {

                // A cleared timer stores an end time of 0, which gives a negative difference and
                // ends up here too; no further message is posted, so the loop stops.
                sleepSurplusText.setText(R.string.close);
            }
        }
    };

    /**
     * A value of 0 turns the timer off and any other value starts it. Both cases show a toast and
     * pass the same minute value on to the play service.
     */
    public void setSleepTimer(int minute) {
        String tip;
        if (minute == 0) {
            tip = getString(R.string.sleep_close);
            AppSettings.getInstance().setSleepEndTime(0);
            AppSettings.getInstance().setSleepMinutes(0);
        } else {
            // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms after the current time.
            AppSettings.getInstance()
                    .setSleepEndTime(
                            System.currentTimeMillis() + minute * 60 * 1000);
            // Starts the countdown display at once instead of waiting for the next tick.
            timerHandler.sendEmptyMessage(0);
            AppSettings.getInstance().setSleepMinutes(minute);
            tip = getString(R.string.sleep_mode_tips, minute);
        }
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        MusicPlayService.sendActionWithValue(activity,
                "opraton_action_sleep", minute);
    }

    public void startGiftAnimation() {
        // giftView is set only in onCreateView, so before that the call does nothing.
        if (giftView != null) {
            giftView.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.appwall_ainm_translate));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user taps reach this, because onResume detaches the listener while it sets the
        // saved state.
        ToastUtils.showToast(activity,
                isChecked ? R.string.desk_lrc_show_tip : R.string.desk_lrc_dismiss_tip);
        AppSettings.getInstance().setDeskLrcShown(isChecked);
        DeskLrcService.refresh(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_back:
                ((MainActivity) activity).closeMenu();
                break;
            case R.id.slidingmenu_scan:
                // The scan is started before its progress screen opens.
                MediaScanService.startScan();
                startActivity(new Intent(activity, ScanMusicActivity.class));
                break;
            case R.id.slidingmenu_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.slidingmenu_exit:
                // Exiting the app is passed to ExitHelper as a callback, so ExitHelper decides
                // whether and when it runs.
                ExitHelper.getInstance().requestExit(activity, new Runnable() {

                    @Override
                    public void run() {
                        ((MyApplication) activity.getApplication()).exitApp();
                    }
                });
                break;
            case R.id.slidingmenu_sleep:
                SleepTimerDialog.newInstance().show(getChildFragmentManager(),
                        "sleep");
                break;
            case R.id.slidingmenu_gift:
                AppWallManager.showAppWall(activity);
                break;
            case R.id.slidingmenu_share:
                String shareTitle = getString(R.string.slidingmenu_share);
                String message = getString(R.string.share_message);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                // The store page address built from this app's package name is appended to the
                // share text.
                message += ("http://market.android.com/details?id=" + activity
                        .getPackageName());
                share.putExtra(Intent.EXTRA_TEXT, message);
                // NEW_TASK is set on the share intent itself before it is wrapped in the chooser.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, shareTitle));
                break;
            case R.id.slidingmenu_equalizer:
                startActivity(new Intent(activity, ActivityEqualizer.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View layout = inflater.inflate(R.layout.fragment_more, null);
        backButton = (ImageView) layout.findViewById(R.id.more_back);
        backButton.setOnClickListener(this);
        layout.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        layout.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        layout.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        layout.findViewById(R.id.slidingmenu_exit).setOnClickListener(this);
        layout.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        layout.findViewById(R.id.slidingmenu_share).setOnClickListener(this);
        giftView = layout.findViewById(R.id.slidingmenu_gift);
        giftView.setOnClickListener(this);
        sleepSurplusText = (TextView) layout
                .findViewById(R.id.slidingmenu_sleep_surplus_time);
        giftCountView = (AppWallCountView) layout
                .findViewById(R.id.slidingmenu_gift_count);
        // Shows the current count once; after that the receiver registered below keeps it up to
        // date.
        giftCountView.setText(AppWallManager.getCountText(activity));
        timerHandler.sendEmptyMessage(0);

        // The toggle sits inside the desk-lyrics row; its listener is attached in onResume, not
        // here.
        deskLrcToggle = (ToggleButton) layout.findViewById(R.id.slidingmenu_desk_lrc).findViewById(
                R.id.slidingmenu_desk_lrc_toggle);
        // The receiver lives as long as this view: it is registered here and unregistered in
        // onDestroyView.
        appWallReceiver = new AppWallReceiver(new AppWallReceiver.OnCountChangeListener() {

            @Override
            public void onCountChanged(String count) {
                giftCountView.setText(count);

            }
        });
        appWallReceiver.register(activity);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Stops count updates and countdown ticks so neither writes to views that are being torn
        // down.
        appWallReceiver.unregister(activity);
        timerHandler.removeMessages(0);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without detaching first, setChecked would call onCheckedChanged, showing a toast and
        // refreshing the lyrics service on every resume.
        deskLrcToggle.setOnCheckedChangeListener(null);
        deskLrcToggle.setChecked(AppSettings.getInstance().isDeskLrcShown());
        deskLrcToggle.setOnCheckedChangeListener(this);
    }

}
