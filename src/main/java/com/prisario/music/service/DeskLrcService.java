/*
 * Shows the current song's lyrics in a window over other apps and moves them along with the play
 * position. It registers itself as a MusicChangeListener and loads lyrics on each song change and
 * settings change. Each position update then moves the view, once lyrics are loaded. refresh()
 * starts or stops it to follow the setting. onCreate ends early, and the service stops, when
 * drawing over other apps is not allowed. onDestroy undoes only what onCreate set up.
 */
package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.MusicChangeListener;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.util.AppSettings;

/**
 * The desktop lyrics: a strip at the top of the screen, over other apps, showing the current song's
 * lyrics at the play position. It runs while AppSettings says the lyrics are shown.
 */
public class DeskLrcService extends Service implements MusicChangeListener {

	/**
	 * Both fields stay null when onCreate stops early. onDestroy checks lrcView to know whether
	 * there is anything to undo.
	 */
	private WindowManager windowManager;
	private LrcView lrcView;

	/** Starts or stops the service as the desktop lyrics setting says. */
	public static void refresh(Context context) {
		Intent intent = new Intent(context, DeskLrcService.class);
		if (AppSettings.getInstance().isDeskLrcShown()) {
			// Starting a running service only delivers one more start, which the default handling
			// takes. Stopping a stopped one does nothing.
			context.startService(intent);
		} else {
			context.stopService(intent);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Drawing over other apps needs the user's leave: without it the settings page is opened.
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
			// Opens the system settings page for this package. NEW_TASK is required because a
			// service has no activity task of its own.
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// Stops after opening the page. The user must turn the lyrics on again once the
			// permission has been granted.
			stopSelf();
			return;
		}
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		lrcView = (LrcView) LayoutInflater.from(this).inflate(R.layout.playback_desk_lrc, null);
		// Spans the full width at a fixed height. NOT_FOCUSABLE and NOT_TOUCHABLE let keys and
		// touches pass to the app below. API 26 and later require the overlay window type.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.playback_desk_lrc_height),
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		windowManager.addView(lrcView, params);
		// Registered only after the view is in place, because the callbacks use lrcView.
		MyApplication.instance.listeners.add(this);
		// Loads the current song's lyrics at once, before any change arrives.
		onSettingsChanged();
	}

	@Override
	public void onDestroy() {
		if (lrcView != null) {
			// Unregistered before the view is removed, so no callback reaches a view that has been
			// taken down.
			MyApplication.instance.listeners.remove(this);
			windowManager.removeView(lrcView);
			lrcView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCurrentMusicChanged(Music music) {
		LrcLoader.loadLrc(music, lrcView);
	}

	@Override
	public void onPlayStateChanged(boolean playing) {
	}

	@Override
	public void onPlayPositionChanged(int position) {
		// Skips position updates until lyrics have been loaded into the view.
		if (lrcView.hasLrc()) {
			lrcView.setProgress(position);
		}
	}

	@Override
	public void onPlaylistChanged() {
	}

	@Override
	public void refreshQueue() {
	}

	@Override
	public void refreshPlayMode() {
	}

	/** Lyrics were chosen or changed: the current song's are loaded again. */
	@Override
	public void onSettingsChanged() {
		Music music = MyApplication.instance.getCurrentMusic();
		if (music != null) {
			LrcLoader.loadLrc(music, lrcView);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
