/*
 * Builds the 2x2 home-screen widget layout and pushes it for each given widget id. For each id it
 * creates fresh RemoteViews. It wires the play, previous and next buttons to service intents from
 * ActionIntentFactory and the widget body to MusicPlayActivity. It then fills the title, artwork
 * and play icon from MyApplication. Track state is shown only when the music list is not empty and
 * MusicPlayService.isRunning is set.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import app.media.mp3.com.R;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.util.ActionIntentFactory;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.service.MusicPlayService;

public class Widget2x2TransparentUpdater implements Runnable {

	private MyApplication application;
	private AppWidgetManager appWidgetManager;
	private int[] appWidgetIds;

	public Widget2x2TransparentUpdater(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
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
			Log.e("Widget2x2Transparent", "mAppWidgetIds 为空");
			return;
		}
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews views = new RemoteViews(application.getPackageName(),
					R.layout.widget_2x2);

			// Each PendingIntent uses the current time, truncated to int, as its request code and
			// passes no flags.
			PendingIntent pi = PendingIntent.getService(application, (int) System.currentTimeMillis(),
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
			
			// Show the current track only when there is music and the service runs
			if (!application.isMusicListEmpty()
					&& MusicPlayService.isRunning) {
				Music music = application.getCurrentMusic();
				boolean isPlaying = application.getPlayer().isPlaying();

				views.setTextViewText(R.id.widget_tv_small_music_title,
						music.getTitle() + " - " + music.getArtist());
				// Artwork is 1.8 times MusicArtwork.defaultSize, truncated, so 100 gives 180; that
				// value is used for both width and height.
				int size = (int) (MusicArtwork.defaultSize * 1.8f);
				views.setImageViewBitmap(R.id.widget_iv_album_pic,
						MusicArtwork.loadBitmap(music, size,
								size, R.drawable.th_music));
				views.setImageViewResource(R.id.btnPlay, isPlaying ? R.drawable.widget_pause_selector
								: R.drawable.widget_play_selector);
			} else {
				// Only the play icon is set here; the title and artwork keep the layout's defaults
				// because the views are built fresh for each id.
				views.setImageViewResource(R.id.btnPlay,
						R.drawable.widget_play_selector);
			}
			
			try {
				// Exceptions are dropped so that one failing id does not stop the remaining ones
				// from updating.
				appWidgetManager.updateAppWidget(appWidgetIds[i], views);
			} catch (Exception e) {
			}
		}
	}
}
