/*
 * Stands in for the Android side that a Robolectric test lacks. It provides a media-store provider
 * that addSong fills with real files on disk, a MediaPlayer shadow whose durations come from that
 * store, and hand delivery of started and stopped services. runServices keeps one created
 * controller per service class for the current Application, so later start commands reach the same
 * instance until a stop destroys it. idle and waitFor loop over service delivery, the main looper
 * and short sleeps, so work that background threads post back is drained too. Call mediaStore
 * before adding songs.
 */
package com.prisario.music;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: the media store, started services, the main looper and background
 * threads.
 */
public class TestHost {

	/**
	 * One controller per service class, built on its first start intent and removed on its stop
	 * intent; only valid for servicesApplication.
	 */
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The Application the controllers belong to; when a later test brings a new one, services is
	 * emptied so no service from the previous test gets its intents.
	 */
	private static Application servicesApplication;
	/**
	 * Shared temp folder for generated song files, made again if it has been deleted.
	 */
	private static File songFolder;

	/**
	 * Registers the media-store stand-in and gives the MediaPlayer media info for any source: the
	 * duration that the store holds for its file, else three minutes.
	 */
	public static MediaStoreStub mediaStore() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(source), 0));
		return Robolectric.setupContentProvider(MediaStoreStub.class, "media");
	}

	/**
	 * Walks every audio row and compares its _data path, turned into a DataSource, with the source
	 * being prepared; the first match gives its duration column. The scan is linear in the number
	 * of rows and runs on each prepare.
	 */
	private static int duration(DataSource source) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_data", "duration" }, null, null, null);
		// The finally closes the cursor both on the early return from a match and on the fallback.
		try {
			while (cursor.moveToNext()) {
				if (DataSource.toDataSource(cursor.getString(0)).equals(source)) {
					return cursor.getInt(1);
				}
			}
			return 180000;
		} finally {
			cursor.close();
		}
	}

	public static int addSong(String title, String artist, String album, int durationMs) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		// The modulo runs before abs, so abs never sees Integer.MIN_VALUE; the result lies in
		// 1..100000, and the same album name always yields the same id, which puts its songs in
		// one album.
		values.put("album_id", Math.abs(album.hashCode() % 100000) + 1);
		values.put("duration", durationMs);
		return addSong(values);
	}

	/** Inserts a song row; a real file is made for it when the values name none. */
	public static int addSong(ContentValues values) {
		try {
			// A file is only made when _data is absent; a caller giving _data must create the file
			// itself, since _size is read from it below.
			if (!values.containsKey("_data")) {
				if (songFolder == null || !songFolder.exists()) {
					songFolder = Files.createTempDirectory("songs").toFile();
				}
				// The file is named by title, so two songs with the same title share one path and
				// the second overwrites the first.
				File file = new File(songFolder, values.getAsString("title") + ".mp3");
				FileOutputStream out = new FileOutputStream(file);
				// 1024 zero bytes give a file of non-zero length.
				out.write(new byte[1024]);
				out.close();
				values.put("_data", file.getAbsolutePath());
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (!values.containsKey("_size")) {
			// File.length gives 0 when the named file doesn't exist.
			values.put("_size", new File(values.getAsString("_data")).length());
		}
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// The inserted row's URI ends with its id, which is returned as an int.
		return Integer.parseInt(uri.getLastPathSegment());
	}

	/** Delivers the intents of started and stopped services, as Android would. */
	public static boolean runServices() {
		Application app = RuntimeEnvironment.getApplication();
		if (app != servicesApplication) {
			services.clear();
			servicesApplication = app;
		}
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ran = true;
			// Each start intent goes to the controller for its component class, created on first
			// use; startCommand passes flags 0 and start id 1.
			service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ran = true;
			// A stop for a class with no controller is still counted as work, but nothing is
			// destroyed.
			ServiceController<? extends Service> controller = services.remove(classOf(intent.getComponent().getClassName()));
			if (controller != null) {
				controller.destroy();
			}
		}
		return ran;
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> service(String className) {
		Class<? extends Service> type = (Class<? extends Service>) classOf(className);
		ServiceController<? extends Service> controller = services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			services.put(type, controller);
		}
		return controller;
	}

	private static Class<?> classOf(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper and started services, and lets background threads finish. */
	public static void idle() {
		// Stops only after three rounds in a row with nothing to do. A round is busy when a
		// service intent was delivered or the looper had tasks waiting, and any busy round resets
		// the count to 0. The 15 ms sleep gives background threads time to post their results
		// before the next check.
		for (int quiet = 0; quiet < 3; ) {
			boolean busy = runServices();
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			sleep(15);
			quiet = busy ? 0 : quiet + 1;
		}
	}

	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, five seconds from now; each pass delivers service
		// intents and runs the main looper so the condition has a chance to change.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 5 s");
			}
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		// Once the condition holds, follow-up work is drained so the caller's assertions see a
		// settled state.
		idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Catching the exception cleared the interrupt flag, so it is set again.
			Thread.currentThread().interrupt();
		}
	}
}
