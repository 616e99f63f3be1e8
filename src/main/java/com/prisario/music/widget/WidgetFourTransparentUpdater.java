/*
 * Builds the transparent four-button widget layout and pushes it for each given widget id. For
 * each id it creates fresh RemoteViews. It wires the mode, favourite, play, previous and next
 * buttons to service intents from ActionIntentFactory and the body to MusicPlayActivity. When the
 * music list is not empty, it fills the title, artwork, play icon, mode icon and favourite icon
 * from MyApplication, its play queue and FavouriteManager. Unlike the 2x2 updater, it does not
 * check whether the service is running.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.media.mp3.com.R;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.util.ActionIntentFactory;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;

public class WidgetFourTransparentUpdater implements Runnable {

	private MyApplication application;
	private AppWidgetManager appWidgetManager;
	private int[] appWidgetIds;

	public WidgetFourTransparentUpdater(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Falls back to MyApplication.instance when the application context is not a
		// MyApplication.
		context = context.getApplicationContext();
		if (context instanceof MyApplication) {
			this.application = (MyApplication) context;
		} else {
			this.application = MyApplication.instance;
		}
		this.appWidgetManager = appWidgetManager;
		this.appWidgetIds = appWidgetIds;
	}

	@Override
	public void run() {
		if (appWidgetIds == null || appWidgetIds.length == 0) {
			return;
		}
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews views = new RemoteViews(application.getPackageName(), R.layout.widget_four_transparent);

			// Each PendingIntent takes the current time, truncated to int, as its request code and
			// passes no flags.
			PendingIntent pi = PendingIntent.getService(application, (int) System.currentTimeMillis(),
					ActionIntentFactory.createIntent(application, "opraton_action_change_mode"), 0);
			views.setOnClickPendingIntent(R.id.btnMode, pi);

			pi = PendingIntent.getService(application, (int) System.currentTimeMillis(),
					ActionIntentFactory.createIntentWithExtra(application, "opraton_action_change_favourite", null), 0);
			views.setOnClickPendingIntent(R.id.btnFavourite, pi);

			pi = PendingIntent.getService(application, (int) System.currentTimeMillis(),
					ActionIntentFactory.createIntent(application, "music_action_play_pause"), 0);
			views.setOnClickPendingIntent(R.id.btnPlay, pi);

			pi = PendingIntent.getService(application, (int) System.currentTimeMillis(),
					ActionIntentFactory.createIntent(application, "music_action_previous"), 0);
			views.setOnClickPendingIntent(R.id.btnPrevious, pi);

			pi = PendingIntent.getService(application, (int) System.currentTimeMillis(),
					ActionIntentFactory.createIntent(application, "music_action_next"), 0);
			views.setOnClickPendingIntent(R.id.btnNext, pi);

			pi = PendingIntent.getActivity(application, (int) System.currentTimeMillis(),
					new Intent(application, MusicPlayActivity.class), 0);
			views.setOnClickPendingIntent(R.id.widget_four_white_layout, pi);

			// Show the current track only when there is music
			if (!application.isMusicListEmpty()) {
				// getCurrentMusic is only reached once the list is known to be non-empty; player,
				// favourite and queue state are read fresh for each id.
				Music music = application.getCurrentMusic();
				boolean isPlaying = application.getPlayer().isPlaying();
				boolean isFavourite = FavouriteManager.getInstance().isFavourite(music.getId());

				views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());
				// Artwork is 1.8 times MusicArtwork.defaultSize, truncated, e.g. 100 gives 180 for
				// both width and height.
				int size = (int) (MusicArtwork.defaultSize * 1.8f);
				views.setImageViewBitmap(R.id.widget_iv_album_pic,
						MusicArtwork.loadBitmap(music, size, size, R.drawable.th_music));
				views.setImageViewResource(R.id.btnPlay,
						isPlaying ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
				// The mode icon resource is supplied by the play queue's current play mode.
				views.setImageViewResource(R.id.btnMode, application.getPlayQueue().getPlayMode().getIconResId());
				views.setImageViewResource(R.id.btnFavourite,
						isFavourite ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite_unselected);
			} else {
				// The mode, favourite, title and artwork keep the layout's defaults, since the
				// views are rebuilt for each id.
				views.setImageViewResource(R.id.btnPlay, R.drawable.widget_play_selector);
			}

			try {
				// Exceptions are swallowed so that the loop still updates the remaining widget
				// ids.
				appWidgetManager.updateAppWidget(appWidgetIds[i], views);
			} catch (Exception e) {
			}
		}
	}
}
