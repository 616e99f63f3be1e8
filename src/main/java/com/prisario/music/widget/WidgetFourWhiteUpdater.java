/*
 * Builds the white four-button widget layout and pushes it for each given widget id. For each id,
 * fresh RemoteViews get click intents: mode, favourite, play, previous and next go to the service
 * through ActionIntentFactory, and the body opens MusicPlayActivity. When the music list is not
 * empty, the title, artwork, play icon, play-mode icon and favourite icon are filled from
 * MyApplication, its play queue and FavouriteManager. No service-running check is made before the
 * track state is shown.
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

public class WidgetFourWhiteUpdater implements Runnable {
	private MyApplication application;
	private AppWidgetManager appWidgetManager;
	private int[] appWidgetIds;
	
	public WidgetFourWhiteUpdater(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Uses the application context when it is a MyApplication; otherwise
		// MyApplication.instance is used.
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
			RemoteViews views = new RemoteViews(application.getPackageName(),
					R.layout.widget_four_white);

			// The request code is the current time in milliseconds truncated to int; the flags are
			// 0.
			PendingIntent pi = PendingIntent.getService(application,
					(int) System.currentTimeMillis(), ActionIntentFactory.createIntent(application,
							"opraton_action_change_mode"), 0);
			views.setOnClickPendingIntent(R.id.btnMode, pi);

			// The favourite action goes through createIntentWithExtra with a null extra rather
			// than createIntent.
			pi = PendingIntent.getService(application,
					(int) System.currentTimeMillis(), ActionIntentFactory.createIntentWithExtra(application,
							"opraton_action_change_favourite", null), 0);
			views.setOnClickPendingIntent(R.id.btnFavourite, pi);

			pi = PendingIntent.getService(application,
					(int) System.currentTimeMillis(), ActionIntentFactory.createIntent(application,
							"music_action_play_pause"), 0);
			views.setOnClickPendingIntent(R.id.btnPlay, pi);

			pi = PendingIntent.getService(application,
					(int) System.currentTimeMillis(), ActionIntentFactory.createIntent(application,
							"music_action_previous"), 0);
			views.setOnClickPendingIntent(R.id.btnPrevious, pi);

			pi = PendingIntent.getService(application,
					(int) System.currentTimeMillis(), ActionIntentFactory.createIntent(application,
							"music_action_next"), 0);
			views.setOnClickPendingIntent(R.id.btnNext, pi);

			pi = PendingIntent.getActivity(application,
					(int) System.currentTimeMillis(), new Intent(application,
							MusicPlayActivity.class), 0);
			views.setOnClickPendingIntent(R.id.widget_four_white_layout,
					pi);
			
			// Show the current track only when there is music
			if (!application.isMusicListEmpty()
					) {
				// getCurrentMusic is only called after the non-empty check; play, favourite and
				// mode state are read anew for each widget id.
				Music music = application.getCurrentMusic();
				boolean isPlaying = application.getPlayer().isPlaying();
				boolean isFavourite = FavouriteManager.getInstance().isFavourite(music.getId());

				views.setTextViewText(R.id.widget_tv_small_music_title,
						music.getTitle() + " - " + music.getArtist());
				// Artwork size is MusicArtwork.defaultSize times 1.8, truncated, e.g. 100 becomes
				// 180, and is used for both sides.
				int size = (int) (MusicArtwork.defaultSize * 1.8f);
				views.setImageViewBitmap(R.id.widget_iv_album_pic,
						MusicArtwork.loadBitmap(music, size,
								size, R.drawable.th_music));
				views.setImageViewResource(R.id.btnPlay,
						isPlaying ? R.drawable.widget_pause_selector
								: R.drawable.widget_play_selector);
				// The icon resource for the mode button comes from the queue's current play mode.
				views.setImageViewResource(R.id.btnMode,
						application.getPlayQueue().getPlayMode().getIconResId());
				views.setImageViewResource(R.id.btnFavourite,
						isFavourite ? R.drawable.widget_favourite_selected
								: R.drawable.widget_favourite_unselected);
			} else {
				// Only the play icon is set; the other views keep what the layout defines because
				// each RemoteViews starts fresh.
				views.setImageViewResource(R.id.btnPlay,
						R.drawable.widget_play_selector);
			}
			
			try {
				// A failure for one id is ignored so the remaining widgets still get updated.
				appWidgetManager.updateAppWidget(appWidgetIds[i], views);
			} catch (Exception e) {
			}
		}
	}

}
