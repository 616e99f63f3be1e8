/*
 * Shows two checkboxes that mirror two AppSettings flags and writes each flip straight back to
 * AppSettings; a back view closes the screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.util.AppSettings;

/**
 * The settings that the library scan reads: skip short audio, skip ringtones.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Each box is set from AppSettings before its listener is attached, so this first
		// setChecked does not echo a write back to AppSettings.
		CheckBox shortBox = (CheckBox) findViewById(R.id.setting_filter_short);
		shortBox.setChecked(AppSettings.getInstance().isFilterShortAudio());
		shortBox.setOnCheckedChangeListener(this);
		CheckBox ringtoneBox = (CheckBox) findViewById(R.id.setting_filter_ringtone);
		ringtoneBox.setChecked(AppSettings.getInstance().isFilterRingtone());
		ringtoneBox.setOnCheckedChangeListener(this);
		findViewById(R.id.setting_back).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only the two filter boxes are registered, so anything other than the short-audio box is
		// the ringtone box.
		if (button.getId() == R.id.setting_filter_short) {
			AppSettings.getInstance().setFilterShortAudio(checked);
		} else {
			AppSettings.getInstance().setFilterRingtone(checked);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back view has this listener.
		finish();
	}
}
