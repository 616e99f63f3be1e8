/*
 * Drives the music play service through its static entry points and action strings, running the
 * main looper after each so the service has acted before the checks. It then compares the play
 * manager's queue, current song, player state and play mode. library gives every test, and the
 * widget tests, the same three-song queue. One test checks that the desk lyrics window follows its
 * setting.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prisario.music.TestHost;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.model.player.PlayMode;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.model.scan.MediaScanner;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.CoverPlaceholder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

	/** Three scanned songs (Alpha, Beta, Gamma, 180 s each): the queue is all music. */
	public static PlayManager library() {
		TestHost.mediaStore();
		TestHost.addSong("Alpha", "Ann", "One", 180000);
		TestHost.addSong("Beta", "Bob", "One", 180000);
		TestHost.addSong("Gamma", "Cid", "Two", 180000);
		MediaScanner.scan(RuntimeEnvironment.getApplication(), true);
		TestHost.idle();
		return MyApplication.playManager;
	}

	/**
	 * Idling after the send lets the service handle the action before the caller asserts anything.
	 */
	private static void send(String action) {
		MusicPlayService.sendAction(RuntimeEnvironment.getApplication(), action);
		TestHost.idle();
	}

	/**
	 * Fails the test when the manager and its player disagree on the current song. A null current
	 * song throws NullPointerException.
	 */
	private static String playing(PlayManager queue) {
		assertEquals(queue.getCurrentMusic(), queue.getPlayer().getCurrentMusic());
		return queue.getCurrentMusic().getTitle();
	}

	@Test
	public void playsASetFromASongAndMovesThroughTheQueue() {
		PlayManager queue = library();
		Application app = RuntimeEnvironment.getApplication();
		Music beta = queue.getMusicList().get(1);
		MusicPlayService.playMusicSet(app, CoverPlaceholder.getDefaultMusicSet(app), beta);
		TestHost.idle();
		assertTrue(MusicPlayService.isRunning);
		assertTrue(queue.getPlayer().isPlaying());
		assertEquals("Beta", playing(queue));
		assertTrue(FavouriteManager.getInstance().getMusicList(-2).contains(beta));
		// The action steps the mode one at a time, so this loops until LIST_LOOP comes round.
		while (queue.getPlayMode() != PlayMode.LIST_LOOP) {
			send("opraton_action_change_mode");
		}
		// Starting from Beta in Alpha, Beta, Gamma: next gives Gamma, next again wraps to Alpha
		// under list loop, and previous wraps back to Gamma.
		send("music_action_next");
		assertEquals("Gamma", playing(queue));
		send("music_action_next");
		assertEquals("Alpha", playing(queue));
		send("music_action_previous");
		assertEquals("Gamma", playing(queue));
		send("music_action_next_with_random");
		assertNotEquals("Gamma", playing(queue));
		// Pausing and then resuming must keep the playback position rather than restart the song.
		send("music_action_play_pause");
		assertFalse(queue.getPlayer().isPlaying());
		int position = queue.getPlayer().getCurrentPosition();
		send("music_action_play_pause");
		assertTrue(queue.getPlayer().isPlaying());
		assertEquals(position, queue.getPlayer().getCurrentPosition());
	}

	@Test
	public void playModeDecidesWhatFollowsTheLastSong() {
		PlayManager queue = library();
		MusicPlayService.playQueueIndex(RuntimeEnvironment.getApplication(), 2);
		TestHost.idle();
		while (queue.getPlayMode() != PlayMode.SINGLE_LOOP) {
			send("opraton_action_change_mode");
		}
		assertEquals(PlayMode.SINGLE_LOOP.ordinal(), AppSettings.getInstance().getPlayMode());
		// 181 s is one second past the 180 s song, so the song ends, and under SINGLE_LOOP Gamma
		// starts again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		TestHost.idle();
		assertEquals("Gamma", playing(queue));
		assertTrue(queue.getPlayer().isPlaying());
		// Two more steps from SINGLE_LOOP reach IN_ORDER. In that mode the end of the last song
		// stops playback and Gamma stays current.
		send("opraton_action_change_mode");
		send("opraton_action_change_mode");
		assertEquals(PlayMode.IN_ORDER, queue.getPlayMode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		TestHost.idle();
		assertEquals("Gamma", playing(queue));
		assertFalse(queue.getPlayer().isPlaying());
	}

	@Test
	public void removingThePlayingSongPlaysTheNextAndClearingStops() {
		PlayManager queue = library();
		Application app = RuntimeEnvironment.getApplication();
		MusicPlayService.playQueueIndex(app, 2);
		TestHost.idle();
		// Gamma is last in the queue, so removing it while it plays is expected to move on to
		// Alpha at the start.
		MusicPlayService.removeMusic(app, queue.getCurrentMusic());
		TestHost.idle();
		assertEquals(2, queue.getMusicList().size());
		assertEquals("Alpha", playing(queue));
		assertTrue(queue.getPlayer().isPlaying());
		// Moving Alpha from 0 to 1 gives Beta, Alpha, and the playing index follows Alpha to 1.
		MusicPlayService.moveQueueItem(app, 0, 1);
		TestHost.idle();
		assertEquals(1, queue.getPlayingIndex());
		assertEquals("Beta", queue.getMusicList().get(0).getTitle());
		send("music_action_clear_queue");
		assertTrue(MyApplication.instance.isMusicListEmpty());
		assertFalse(queue.getPlayer().isPlaying());
	}

	@Test
	public void deskLyricsFollowTheSetting() {
		library();
		Application app = RuntimeEnvironment.getApplication();
		// Overlay permission is granted so the lyrics window can be added at all. The checks count
		// the views held by the window manager.
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
				(android.view.WindowManager) app.getSystemService(Application.WINDOW_SERVICE));
		AppSettings.getInstance().setDeskLrcShown(true);
		DeskLrcService.refresh(app);
		TestHost.idle();
		assertEquals(1, windows.getViews().size());
		AppSettings.getInstance().setDeskLrcShown(false);
		DeskLrcService.refresh(app);
		TestHost.idle();
		assertEquals(0, windows.getViews().size());
	}
}
