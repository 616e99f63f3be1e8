/*
 * Checks that tapping the settings screen's two filter toggles flips the stored AppSettings
 * values, and that a media scan run afterwards keeps both a long and a short song.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;

import app.media.mp3.com.R;

import com.prisario.music.TestHost;
import com.prisario.music.model.scan.MediaScanner;
import com.prisario.music.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void togglesDecideWhatTheScanKeeps() {
		TestHost.mediaStore();
		// Fix known starting values so each click has a known result: short filter on, ringtone
		// filter off.
		AppSettings.getInstance().setFilterShortAudio(true);
		AppSettings.getInstance().setFilterRingtone(false);
		TestHost.addSong("Long", "Ann", "First", 200000);
		// At 20000 ms this song is a tenth of the other; the final count of 2 includes it because
		// the short filter has been turned off by then.
		TestHost.addSong("Short", "Ann", "First", 20000);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_filter_short).performClick();
		activity.findViewById(R.id.setting_filter_ringtone).performClick();

		assertEquals(false, AppSettings.getInstance().isFilterShortAudio());
		assertEquals(true, AppSettings.getInstance().isFilterRingtone());
		assertEquals(2, MediaScanner.scan(RuntimeEnvironment.getApplication(), true).addedCount);
	}
}
