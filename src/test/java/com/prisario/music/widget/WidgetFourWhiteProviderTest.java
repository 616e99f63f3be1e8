/*
 * Creates home screen widgets through Robolectric's widget manager, starts the second queued song
 * and waits until each widget's title reads title - artist. On the white four-button widget it
 * also clicks the favourite and play buttons, then checks the favourite flag, the player and the
 * play icon.
 */
package com.prisario.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.TestHost;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.MusicPlayServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetFourWhiteProviderTest {

	@Test
	public void widgetShowsThePlayingSongAndItsButtonsReachTheService() {
		PlayManager queue = MusicPlayServiceTest.library();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetFourWhiteProvider.class, R.layout.widget_four_white);
		// Index 1 of the library queue is Beta by Bob. Widget views update later, so the checks
		// wait rather than assert at once.
		MusicPlayService.playQueueIndex(app, 1);
		final View view = widgets.getViewFor(id);
		final TextView title = (TextView) view.findViewById(R.id.widget_tv_small_music_title);
		TestHost.waitFor(() -> "Beta - Bob".equals(title.getText().toString()));
		final ImageView play = (ImageView) view.findViewById(R.id.btnPlay);
		// While the song plays, the play button shows the pause drawable.
		assertEquals(R.drawable.widget_pause_selector, shadowOf(play.getDrawable()).getCreatedFromResId());

		// Two clicks must first set and then clear the favourite flag of the playing song.
		view.findViewById(R.id.btnFavourite).performClick();
		TestHost.idle();
		assertTrue(FavouriteManager.getInstance().isFavourite(queue.getCurrentMusic().getId()));
		view.findViewById(R.id.btnFavourite).performClick();
		TestHost.idle();
		assertFalse(FavouriteManager.getInstance().isFavourite(queue.getCurrentMusic().getId()));
		// Pausing through the widget must stop the player and turn the icon back to play.
		view.findViewById(R.id.btnPlay).performClick();
		TestHost.waitFor(() -> !queue.getPlayer().isPlaying());
		TestHost.waitFor(() -> R.drawable.widget_play_selector == shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theOtherWidgetsShowThePlayingSongToo() {
		MusicPlayServiceTest.library();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int small = widgets.createWidget(Widget2x2TransparentProvider.class, R.layout.widget_2x2);
		int four = widgets.createWidget(WidgetFourTransparentProvider.class, R.layout.widget_four_transparent);
		MusicPlayService.playQueueIndex(app, 1);
		// Both layouts use the same title view id, so one loop checks both widgets.
		for (int id : new int[] { small, four }) {
			TextView title = (TextView) widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_title);
			TestHost.waitFor(() -> "Beta - Bob".equals(title.getText().toString()));
		}
	}
}
