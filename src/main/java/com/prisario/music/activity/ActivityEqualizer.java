/*
 * Builds one label and one slider per equalizer band at run time for the player's current audio
 * session. The Equalizer lives in static fields and is rebuilt only when the session changes, so
 * settings made here stay in effect after the screen closes. Slider positions map to band levels
 * by an offset of the range's minimum, and showLevel rewrites a band's label after each change.
 */
package com.prisario.music.activity;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;

/**
 * The equalizer of the player's audio session: one slider per band sets that band's level.
 */
public class ActivityEqualizer extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Kept for the life of the app, because releasing it would take the effect off the player's
     * sound when this screen closes. A new audio session gets a new one.
     */
    private static Equalizer equalizer;
    /**
     * The session the current equalizer was made for, compared on each open to notice a new player
     * session.
     */
    private static int audioSession;

    /**
     * Lowest band level in millibels; slider progress 0 stands for it.
     */
    private short minLevel;
    /**
     * Indexed by band number, the same number kept as each slider's tag.
     */
    private TextView[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_activity_equalizer);
        findViewById(R.id.equalizer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox enabledView = (CheckBox) findViewById(R.id.equalizer_enabled);
        LinearLayout bands = (LinearLayout) findViewById(R.id.equalizer_bands);
        int session = MyApplication.instance.getPlayer().getAudioSessionId();
        try {
            if (equalizer == null || audioSession != session) {
                if (equalizer != null) {
                    // The old effect is released before a new one is attached to the new session.
                    equalizer.release();
                }
                // Nulled before construction so that, if the constructor throws, the static field
                // does not keep the released effect.
                equalizer = null;
                equalizer = new Equalizer(0, session);
                audioSession = session;
                // Enabled only when newly made; reopening with the same session keeps whatever the
                // checkbox last set.
                equalizer.setEnabled(true);
            }
        } catch (RuntimeException e) {
            // The device has no equalizer for this session.
            enabledView.setEnabled(false);
            TextView noneView = new TextView(this);
            noneView.setText(R.string.dlg_equalizer_none);
            bands.addView(noneView);
            // Leaves the screen with no bands and no listeners; labels stays null.
            return;
        }
        enabledView.setChecked(equalizer.getEnabled());
        enabledView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                equalizer.setEnabled(isChecked);
            }
        });
        short[] range = equalizer.getBandLevelRange();
        minLevel = range[0];
        labels = new TextView[equalizer.getNumberOfBands()];
        for (short band = 0; band < labels.length; band++) {
            labels[band] = new TextView(this);
            labels[band].setTextColor(getResources().getColor(R.color.dlg_text));
            bands.addView(labels[band]);
            SeekBar seekBar = new SeekBar(this);
            // For a range of -1500 to 1500 the slider runs from 0 to 3000, and progress 1500 means
            // 0 mB.
            seekBar.setMax(range[1] - range[0]);
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            // Kept as a boxed Short, which onProgressChanged casts back.
            seekBar.setTag(band);
            // The listener is added after the starting progress is set, so the setup writes no
            // level back.
            seekBar.setOnSeekBarChangeListener(this);
            bands.addView(seekBar);
            showLevel(band);
        }
    }

    /** Shows the band's centre frequency and level, e.g. "910 Hz: 3 dB". */
    private void showLevel(short band) {
        // getCenterFreq is in milliHertz and getBandLevel in millibels, so dividing by 1000 and
        // 100 gives Hz and dB, truncated: 350 mB shows as 3.
        labels[band].setText(getString(R.string.dlg_band, equalizer.getCenterFreq(band) / 1000, equalizer.getBandLevel(band) / 100));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and programmatic changes alike, since fromUser is not checked.
        short band = (Short) seekBar.getTag();
        // Levels are in millibels, from the lowest level of the range up.
        equalizer.setBandLevel(band, (short) (progress + minLevel));
        showLevel(band);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
