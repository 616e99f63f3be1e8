/*
 * Applies every change to playback and the queue on the main thread, each one arriving as an
 * intent through startService. handleAction changes MyApplication.playManager and its player, then
 * tells the listeners and refreshes the widgets. The changes reach the listeners through a few
 * notifiers: onCurrentChanged, onStateChanged, onQueueChanged and notifyPlaylistChanged. While a
 * song plays, progressTask posts the position every 500 ms. A sleep timer can pause playback, and
 * it survives a restart of the service through the end time kept in AppSettings.
 */
package com.prisario.music.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prisario.music.activity.base.MusicChangeListener;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.MusicPlayer;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.util.ActionIntentFactory;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.util.ValueCache;
import com.prisario.music.widget.BackgroundExecutor;
import com.prisario.music.widget.Widget2x2TransparentProvider;
import com.prisario.music.widget.Widget2x2TransparentUpdater;
import com.prisario.music.widget.WidgetFourTransparentProvider;
import com.prisario.music.widget.WidgetFourTransparentUpdater;
import com.prisario.music.widget.WidgetFourWhiteProvider;
import com.prisario.music.widget.WidgetFourWhiteUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the queue of MyApplication.playManager. Every change reaches it as an intent (the static
 * helpers, the screens and the widgets' buttons), is applied on the main thread, told to the
 * listeners and shown on the widgets.
 */
public class MusicPlayService extends Service implements MediaPlayer.OnCompletionListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so other code can tell whether the service is
	 * alive.
	 */
	public static boolean isRunning;

	private static final String ACTION_PLAY_SET = "music_action_play_set";
	private static final String ACTION_PLAY_INDEX = "music_action_play_index";
	private static final String ACTION_ENQUEUE = "music_action_enqueue";
	private static final String ACTION_REMOVE = "music_action_remove";
	private static final String ACTION_MOVE = "music_action_move";
	private static final String ACTION_CLEAR_QUEUE = "music_action_clear_queue";
	private static final String ACTION_REFRESH_LIST = "music_action_refresh_list";
	private static final String ACTION_REFRESH_MUSIC = "music_action_refresh_music";
	/**
	 * The other actions are matched as string literals in handleAction, as sent by other code
	 * through sendAction.
	 */
	private static final String ACTION_NOTIFY_CHANGED = "music_action_notify_changed";
	/** The ValueCache key of the list that refreshMusicList hands over. */
	private static final String KEY_REFRESH_LIST = "music_play_service_refresh_list";
	/**
	 * With 500 ms, the listeners get the position twice a second while playing.
	 */
	private static final int PROGRESS_INTERVAL = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayManager playManager;
	private MusicPlayer player;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// Sends one update, then reposts only while playing. After a pause it stops after a
			// last update that shows the final position.
			int position = player.getCurrentPosition();
			for (MusicChangeListener listener : MyApplication.instance.listeners) {
				listener.onPlayPositionChanged(position);
			}
			if (player.isPlaying()) {
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/** The sleep timer: pauses and clears the stored timer. */
	private final Runnable sleepTask = new Runnable() {
		@Override
		public void run() {
			AppSettings.getInstance().setSleepMinutes(0);
			AppSettings.getInstance().setSleepEndTime(0);
			player.pause();
			onStateChanged();
		}
	};

	/** Plays set from music, or from its first song when music is null. */
	public static void playMusicSet(Context context, MusicSet set, Music music) {
		// The song travels as the "music" extra and may be null. handleAction passes it on to
		// setMusicList.
		context.startService(ActionIntentFactory.createIntentWithExtra(context, ACTION_PLAY_SET, music)
				.putExtra("set", set));
	}

	public static void playQueueIndex(Context context, int index) {
		sendActionWithValue(context, ACTION_PLAY_INDEX, index);
	}

	public static void sendAction(Context context, String action) {
		context.startService(ActionIntentFactory.createIntent(context, action));
	}

	public static void sendActionWithValue(Context context, String action, int value) {
		context.startService(ActionIntentFactory.createIntent(context, action).putExtra("value", value));
	}

	/** Adds the songs of set that are not queued yet to the end of the queue. */
	public static void enqueue(Context context, MusicSet set) {
		context.startService(ActionIntentFactory.createIntent(context, ACTION_ENQUEUE).putExtra("set", set));
	}

	public static void removeMusic(Context context, Music music) {
		context.startService(ActionIntentFactory.createIntentWithExtra(context, ACTION_REMOVE, music));
	}

	/** Swaps two queue items, as the queue screen does on a drag. */
	public static void moveQueueItem(Context context, int from, int to) {
		context.startService(ActionIntentFactory.createIntent(context, ACTION_MOVE)
				.putExtra("from", from).putExtra("to", to));
	}

	/** The sort changed: the queue's set is loaded again. */
	public static void refreshMusicList(Context context) {
		sendAction(context, ACTION_REFRESH_LIST);
	}

	/**
	 * After a scan, list is the songs found: the all-music queue is read again from the library, in
	 * its order; any other queue keeps only its songs found in list.
	 */
	public static void refreshMusicList(Context context, List<Music> list) {
		// The list is handed over through ValueCache rather than the intent. The one-argument form
		// puts nothing there, and changeQueue reads a null list as "reload the set".
		ValueCache.put(KEY_REFRESH_LIST, new ArrayList<Music>(list));
		sendAction(context, ACTION_REFRESH_LIST);
	}

	/**
	 * music's details changed (null: the current song's, e.g. its favourite state): the queue takes
	 * the new copy and the listeners and widgets show it.
	 */
	public static void refreshCurrentMusic(Context context, Music music) {
		context.startService(ActionIntentFactory.createIntentWithExtra(context, ACTION_REFRESH_MUSIC, music));
	}

	/** The library changed: the listeners reload. */
	public static void notifyMusicChanged(Context context) {
		sendAction(context, ACTION_NOTIFY_CHANGED);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		// The service shares the application's PlayManager and player, so the queue outlives the
		// service.
		playManager = MyApplication.playManager;
		player = playManager.getPlayer();
		player.setOnCompletionListener(this);
		// A sleep timer set before the service was (re)created.
		long left = AppSettings.getInstance().getSleepEndTime() - System.currentTimeMillis();
		if (left > 0) {
			handler.postDelayed(sleepTask, left);
		}
		// Starts or stops the desktop lyrics as the setting says, each time the service starts up.
		DeskLrcService.refresh(this);
		updateWidgets();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without an action are ignored, and the service is not restarted once killed.
		if (intent != null && intent.getAction() != null) {
			handleAction(intent);
		}
		return START_NOT_STICKY;
	}

	private void handleAction(Intent intent) {
		// Read for every action. Actions that lack them get null or 0.
		Music music = (Music) intent.getSerializableExtra("music");
		MusicSet set = (MusicSet) intent.getSerializableExtra("set");
		int value = intent.getIntExtra("value", 0);
		switch (intent.getAction()) {
			case ACTION_PLAY_SET:
				List<Music> songs = FavouriteManager.getInstance().getMusicList(set);
				// An empty set leaves the queue and the playback as they were.
				if (!songs.isEmpty()) {
					playManager.setMusicList(set, songs, music);
					onQueueChanged();
					playCurrent();
				}
				break;
			case ACTION_PLAY_INDEX:
				playIndex(value);
				break;
			case "music_action_play_pause":
				if (player.isPlaying()) {
					player.pause();
					onStateChanged();
				} else if (player.getCurrentPosition() > 0 && playManager.getCurrentMusic().equals(player.getCurrentMusic())) {
					// Resumes a paused song; any other start plays the current song from its start.
					player.start();
					onStateChanged();
				} else {
					playCurrent();
				}
				break;
			case "music_action_previous":
				playIndex(playManager.getPreviousIndex());
				break;
			case "music_action_next":
				// A negative index plays nothing, because playIndex ignores it.
				playIndex(playManager.getNextIndex(true));
				break;
			case "music_action_next_with_random":
				playIndex(playManager.getRandomIndex());
				break;
			// The action strings are used exactly as the senders spell them.
			case "opraton_action_change_mode":
				playManager.changePlayMode();
				for (MusicChangeListener listener : MyApplication.instance.listeners) {
					listener.refreshPlayMode();
				}
				updateWidgets();
				break;
			case "opraton_action_change_favourite":
				// Without a "music" extra, the current song's favourite state is toggled.
				changeFavourite(music != null ? music : playManager.getCurrentMusic());
				break;
			case "opraton_action_sleep":
				// The minutes from now; 0 cancels the timer.
				handler.removeCallbacks(sleepTask);
				if (value > 0) {
					// The multiplication is done in long. For example, 30 minutes gives 1,800,000
					// ms.
					handler.postDelayed(sleepTask, value * 60000L);
				}
				break;
			case ACTION_ENQUEUE:
				Music before = playManager.getCurrentMusic();
				playManager.enqueue(FavouriteManager.getInstance().getMusicList(set));
				onQueueChanged();
				// The queue was empty, so the new current song is loaded and shown but not
				// started.
				if (before == null) {
					onCurrentChanged(true);
				}
				break;
			case ACTION_REMOVE:
				changeQueue(Collections.singletonList(music), 0);
				break;
			case ACTION_MOVE:
				// Not told to the listeners: the screen being dragged has swapped its own copy, and a
				// refresh in the middle of a drag would drop the dragged row.
				playManager.move(intent.getIntExtra("from", -1), intent.getIntExtra("to", -1));
				break;
			case ACTION_CLEAR_QUEUE:
				changeQueue(null, 0);
				break;
			case ACTION_REFRESH_LIST:
				// Reads and takes the list that refreshMusicList stored. Listeners then reload
				// their playlists as well as the queue.
				changeQueue((List<Music>) ValueCache.get(KEY_REFRESH_LIST, true), 1);
				notifyPlaylistChanged();
				break;
			case ACTION_REFRESH_MUSIC:
				if (music != null) {
					// Replaces the queue's copy of this song with the new details.
					playManager.updateMusic(Collections.singletonList(music), true);
					onQueueChanged();
				}
				// A null music means the current song itself changed, for example its favourite
				// state.
				if (music == null || music.equals(playManager.getCurrentMusic())) {
					onCurrentChanged(false);
				}
				break;
			case ACTION_NOTIFY_CHANGED:
				notifyPlaylistChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * Changes the queue: kind 0 removes songs (null: all of them), kind 1 refreshes it from the
	 * library (list: the songs after a scan, null: the set again after a sort change). When the
	 * current song changes, the new one plays if the old one was playing.
	 */
	private void changeQueue(List<Music> list, int kind) {
		// Records the current song and the playing state before changing the queue, so that
		// afterwards it can decide between playing, loading or doing nothing.
		Music before = playManager.getCurrentMusic();
		boolean wasPlaying = player.isPlaying();
		if (kind == 0 && list == null) {
			playManager.clear();
		} else if (kind == 0) {
			for (Music music : list) {
				playManager.remove(music);
			}
		} else {
			MusicSet set = playManager.getCurrentMusicSet();
			// The all-songs queue after a scan, and any queue after a sort change, are rebuilt
			// from the library. before is passed along so the same song stays current when it is
			// still there.
			if (list == null || set.getId() == -1) {
				playManager.setMusicList(set, FavouriteManager.getInstance().getMusicList(set), before);
			} else {
				playManager.updateMusic(list, false);
			}
		}
		onQueueChanged();
		Music after = playManager.getCurrentMusic();
		// An empty queue leaves the player holding no song, and the listeners see that playback
		// has stopped.
		if (after == null) {
			player.setMusic(null);
			onStateChanged();
		} else if (!after.equals(before)) {
			if (wasPlaying) {
				playCurrent();
			} else {
				onCurrentChanged(true);
			}
		}
	}

	private void changeFavourite(Music music) {
		if (music == null) {
			return;
		}
		List<Music> list = Collections.singletonList(music);
		MusicSet favourites = CoverPlaceholder.getFavouriteSet(this);
		// Toggles membership in set 1. addMusicToSet and removeMusicFromSet drop the cached count
		// themselves.
		if (FavouriteManager.getInstance().isFavourite(music.getId())) {
			FavouriteManager.getInstance().removeMusicFromSet(list, favourites);
		} else {
			FavouriteManager.getInstance().addMusicToSet(list, favourites);
		}
		notifyPlaylistChanged();
		updateWidgets();
	}

	private void playIndex(int index) {
		// A negative index means there is nothing to play, so the queue and the player stay as
		// they are.
		if (index >= 0) {
			playManager.setPlayingIndex(index);
			playCurrent();
		}
	}

	/**
	 * Plays the current song from its start and records it as a recent play.
	 */
	private void playCurrent() {
		Music music = playManager.getCurrentMusic();
		if (music == null) {
			return;
		}
		// The song goes to the recent plays only if play reports success. The listeners are told
		// either way.
		if (player.play(music)) {
			FavouriteManager.getInstance().addRecentPlay(music);
		}
		onCurrentChanged(false);
		onStateChanged();
	}

	/**
	 * Tells of the current song; with load set the player is given it, to start from its beginning.
	 */
	private void onCurrentChanged(boolean load) {
		Music music = playManager.getCurrentMusic();
		if (music == null) {
			return;
		}
		// load hands the song to the player without starting it, as when the queue first gets a
		// song or the current song changes while paused.
		if (load) {
			player.setMusic(music);
			onStateChanged();
		}
		for (MusicChangeListener listener : MyApplication.instance.listeners) {
			listener.onCurrentMusicChanged(music);
		}
		updateWidgets();
	}

	private void onStateChanged() {
		boolean playing = player.isPlaying();
		for (MusicChangeListener listener : MyApplication.instance.listeners) {
			listener.onPlayStateChanged(playing);
		}
		// Removing before posting keeps a single progressTask chain running however often the
		// state changes.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
		updateWidgets();
	}

	private void onQueueChanged() {
		for (MusicChangeListener listener : MyApplication.instance.listeners) {
			listener.refreshQueue();
		}
	}

	private void notifyPlaylistChanged() {
		for (MusicChangeListener listener : MyApplication.instance.listeners) {
			listener.onPlaylistChanged();
		}
	}

	/**
	 * Runs each widget kind's updater for the widgets placed on the home screen.
	 */
	private void updateWidgets() {
		// Each widget kind is updated on BackgroundExecutor, and only when at least one widget of
		// that kind is placed.
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		int[] ids = manager.getAppWidgetIds(new ComponentName(this, Widget2x2TransparentProvider.class));
		if (ids.length > 0) {
			BackgroundExecutor.execute(new Widget2x2TransparentUpdater(this, manager, ids));
		}
		ids = manager.getAppWidgetIds(new ComponentName(this, WidgetFourTransparentProvider.class));
		if (ids.length > 0) {
			BackgroundExecutor.execute(new WidgetFourTransparentUpdater(this, manager, ids));
		}
		ids = manager.getAppWidgetIds(new ComponentName(this, WidgetFourWhiteProvider.class));
		if (ids.length > 0) {
			BackgroundExecutor.execute(new WidgetFourWhiteUpdater(this, manager, ids));
		}
	}

	/**
	 * The song ended: the next one by the play mode, or the end of the queue in order mode.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A negative index means the queue has ended. Only the state is told, so the screens show
		// playback stopped.
		int index = playManager.getNextIndex(false);
		if (index < 0) {
			onStateChanged();
		} else {
			playIndex(index);
		}
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		// Pauses and detaches from the shared player, which outlives the service, and then tells
		// the listeners.
		player.pause();
		player.setOnCompletionListener(null);
		onStateChanged();
		// Runs after onStateChanged, so it also removes the progressTask that call posted,
		// together with the sleep timer.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
