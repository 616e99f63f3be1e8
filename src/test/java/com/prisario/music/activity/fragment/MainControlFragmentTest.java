/*
 * Plays a song by tapping its row on the main screen, then checks the player and the control bar.
 * The library and queue come from MusicPlayServiceTest.library(), and the row is found by its
 * title text and then its clickable ancestor.
 */
package com.prisario.music.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.TestHost;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.service.MusicPlayServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainControlFragmentTest {

	@Test
	public void tappingASongPlaysItAndTheBarShowsIt() {
		PlayManager queue = MusicPlayServiceTest.library();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idle();
		// After idling, the main looper is advanced 100 ms more so the song list is on screen
		// before its text is searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, "Gamma", View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		// The matched text view has no click listener of its own, so climb parents to the row that
		// has one; if none does, getParent ends at a non-View and the cast throws.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		TestHost.idle();
		assertTrue(queue.getPlayer().isPlaying());
		assertEquals("Gamma", queue.getPlayer().getCurrentMusic().getTitle());
		// Reads the player's private mediaPlayer field by reflection, so its shadow can show that
		// playback started on Gamma's file path.
		ShadowMediaPlayer mediaPlayer = shadowOf((MediaPlayer) ReflectionHelpers.getField(queue.getPlayer(), "mediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
		assertEquals(DataSource.toDataSource(queue.getPlayer().getCurrentMusic().getPath()), mediaPlayer.getDataSource());
		assertEquals("Cid", ((TextView) activity.findViewById(R.id.main_music_artist)).getText().toString());
		assertTrue(activity.findViewById(R.id.main_play_pause).isSelected());
	}
}
