/*
 * Runs the equalizer screen against a shadow Equalizer that answers the parameters a device would,
 * and checks that a band's label follows its slider. DeviceEqualizer is registered through
 * @Config, so every Equalizer the activity creates takes its defaults from it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import app.media.mp3.com.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityEqualizerTest.DeviceEqualizer.class)
public class ActivityEqualizerTest {

	/**
	 * A stand-in of a device's equalizer: Robolectric's knows only the band count; this one also
	 * answers the level range (-15..15 dB), flat band levels and centre frequencies from 60 Hz.
	 */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
			// The key is read as native-order ints from a duplicate, leaving the caller's buffer
			// position and order unchanged. The first int is the parameter id and the second, for
			// band queries, the band index.
			ByteBuffer ints = key.duplicate().order(ByteOrder.nativeOrder());
			switch (ints.getInt(0)) {
				case Equalizer.PARAM_LEVEL_RANGE:
					// -1500 and 1500 millibels, the -15..15 dB of the class comment.
					return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
							AudioEffect.shortToByteArray((short) 1500))));
				case Equalizer.PARAM_BAND_LEVEL:
					return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
				case Equalizer.PARAM_CENTER_FREQ:
					// Centre frequencies are in milliHertz and grow fourfold per band: band 0
					// gives 60000 (60 Hz), band 1 gives 60000 << 2 = 240000 (240 Hz) and band 2
					// gives 960 Hz.
					return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(60000 << (2 * ints.getInt(4)))));
				default:
					return super.getDefaultParameter(key);
			}
		}
	}

	@Test
	public void bandLevelFollowsItsSlider() {
		ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
		LinearLayout bands = (LinearLayout) activity.findViewById(R.id.equalizer_bands);
		// Each band adds a label and then a slider, so children 2 and 3 belong to band 1, which is
		// 240 Hz.
		assertEquals(10, bands.getChildCount());
		TextView label = (TextView) bands.getChildAt(2);
		SeekBar slider = (SeekBar) bands.getChildAt(3);
		assertEquals("240 Hz: 0 dB", label.getText().toString());
		// The slider's top end maps to the top of the level range, 15 dB.
		slider.setProgress(slider.getMax());
		assertEquals("240 Hz: 15 dB", label.getText().toString());
	}
}
