/*
 * Exercises the play-queue dialog and the sleep-timer dialog from the main screen, using the queue
 * built by MusicPlayServiceTest.library(). start sets the queue position through the service
 * before MainActivity is built, and find locates the opened dialog fragment wherever it was added.
 * The tests then click views inside the dialogs and check the queue, the player and AppSettings.
 */
package com.prisario.music.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.TestHost;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.fragment.MoreFragment;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.MusicPlayServiceTest;
import com.prisario.music.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QueueDialogTest {

	/** The added fragment of the given type, searched through the child fragment managers too. */
	public static <T> T find(FragmentManager manager, Class<T> type) {
		// Depth-first: each fragment is tested before its children. Returns null when no fragment
		// in the tree has the type.
		for (Fragment fragment : manager.getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
			T child = find(fragment.getChildFragmentManager(), type);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	private static MainActivity start(int index) {
		// The position is chosen and the host idled before the activity is built, so the activity
		// opens on that song.
		MusicPlayService.playQueueIndex(RuntimeEnvironment.getApplication(), index);
		TestHost.idle();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idle();
		return activity;
	}

	@Test
	public void queueShowsTheCurrentSongRemovesOneAndChangesMode() {
		PlayManager queue = MusicPlayServiceTest.library();
		MainActivity activity = start(1);
		activity.findViewById(R.id.main_list).performClick();
		TestHost.idle();
		View view = find(activity.getSupportFragmentManager(), QueueDialog.class).getView();
		ListView list = (ListView) view.findViewById(R.id.current_list_listview);
		int theme = activity.getResources().getColor(R.color.color_theme);
		View beta = list.getAdapter().getView(1, null, list);
		// Index 1 is the current song, so its title takes the theme colour while row 0's title
		// does not.
		assertEquals(theme, ((TextView) beta.findViewById(R.id.current_list_music_title)).getCurrentTextColor());
		View alpha = list.getAdapter().getView(0, null, list);
		assertFalse(theme == ((TextView) alpha.findViewById(R.id.current_list_music_title)).getCurrentTextColor());

		alpha.findViewById(R.id.current_list_remove).performClick();
		TestHost.idle();
		// Removing row 0, which is not playing, leaves two rows and keeps Beta current.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Beta", queue.getCurrentMusic().getTitle());

		// The mode button changes the play mode, and the dialog title then begins with the new
		// mode's name.
		view.findViewById(R.id.current_list_mode).performClick();
		TestHost.idle();
		String mode = activity.getString(queue.getPlayMode().getNameRes());
		assertTrue(((TextView) view.findViewById(R.id.current_list_title)).getText().toString().startsWith(mode));
	}

	@Test
	public void sleepTimerRefusesBadMinutesAndPausesWhenTimeIsUp() {
		PlayManager queue = MusicPlayServiceTest.library();
		MainActivity activity = start(0);
		activity.findViewById(R.id.slidingmenu_sleep).performClick();
		TestHost.idle();
		MoreFragment more = find(activity.getSupportFragmentManager(), MoreFragment.class);
		SleepTimerDialog dialog = (SleepTimerDialog) more.getChildFragmentManager().findFragmentByTag("sleep");
		View view = dialog.getView();
		view.findViewById(R.id.sleep_item_custom).performClick();
		((EditText) view.findViewById(R.id.sleep_item_custom_edit)).setText("0");
		// 0 minutes is refused with the input_error toast, and the dialog stays added.
		view.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isAdded());

		((EditText) view.findViewById(R.id.sleep_item_custom_edit)).setText("1");
		view.findViewById(R.id.dialog_button_ok).performClick();
		TestHost.idle();
		assertEquals(1, AppSettings.getInstance().getSleepMinutes());
		assertTrue(queue.getPlayer().isPlaying());
		// Advances fake time just past one minute so the 1-minute timer fires: playback pauses and
		// the stored minutes go back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(queue.getPlayer().isPlaying());
		assertEquals(0, AppSettings.getInstance().getSleepMinutes());
	}
}
