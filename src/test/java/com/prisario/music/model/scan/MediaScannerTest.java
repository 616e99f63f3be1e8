/*
 * Fills the media store with songs, a genre and a playlist, then runs the media scan, either
 * directly or by starting the main activity. It checks what the library and the play queue hold
 * afterwards. The first test scans twice and deletes one song's file in between, so the second
 * result shows removal. Lists are compared as strings built by names.
 */
package com.prisario.music.model.scan;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Playlists;

import com.prisario.music.TestHost;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MediaScanner.ScanResult;
import com.prisario.music.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

	/**
	 * Music items print as their title and sets print as name:count, so one string can compare a
	 * whole list. An element of any other type throws ClassCastException, and a null element
	 * throws NullPointerException.
	 */
	static String names(List<?> list) {
		List<String> names = new ArrayList<String>();
		for (Object item : list) {
			names.add(item instanceof Music ? ((Music) item).getTitle()
					: ((MusicSet) item).getName() + ":" + ((MusicSet) item).getCount());
		}
		return names.toString();
	}

	/**
	 * The value is stored as a string. The new row's id is read from the last path segment of the
	 * URI the provider returns, so a null URI makes this throw NullPointerException.
	 */
	private static int insert(Uri uri, String column, Object value) {
		ContentValues values = new ContentValues();
		values.put(column, value.toString());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		return Integer.parseInt(resolver.insert(uri, values).getLastPathSegment());
	}

	@Test
	public void scanFillsTheLibraryAndDropsDeletedFiles() {
		TestHost.mediaStore();
		AppSettings.getInstance().setFilterShortAudio(true);
		AppSettings.getInstance().setFilterRingtone(true);
		AppSettings.getInstance().setPlaylistSyncTime(0);
		int alpha = TestHost.addSong("Alpha", "Ann", "First", 200000);
		int beta = TestHost.addSong("Beta", "Bob", "First", 180000);
		TestHost.addSong("Gamma", "Ann", "Second", 150000);
		// At 30 s this song and the ringtone below are the two the enabled filters must skip: five
		// rows in total, three added and two skipped.
		TestHost.addSong("Short", "Ann", "Second", 30000);
		ContentValues ringtone = new ContentValues();
		ringtone.put("title", "Ring");
		ringtone.put("duration", 90000);
		ringtone.put("is_ringtone", 1);
		ringtone.put("is_music", 0);
		TestHost.addSong(ringtone);
		// Only Alpha gets a genre, so Beta and Gamma are expected in the set named Unknow.
		int rock = insert(Genres.EXTERNAL_CONTENT_URI, "name", "Rock");
		insert(Genres.Members.getContentUri("external", rock), "audio_id", alpha);
		int road = insert(Playlists.EXTERNAL_CONTENT_URI, "name", "Road");
		// Beta is added before Alpha, and the playlist is expected to keep that member order
		// rather than title order.
		insert(Playlists.Members.getContentUri("external", road), "audio_id", beta);
		insert(Playlists.Members.getContentUri("external", road), "audio_id", alpha);

		ScanResult result = MediaScanner.scan(RuntimeEnvironment.getApplication(), true);

		assertEquals(5, result.totalCount);
		assertEquals(3, result.addedCount);
		assertEquals(0, result.hiddenCount);
		assertEquals(2, result.skippedCount);
		FavouriteManager library = FavouriteManager.getInstance();
		assertEquals("[Alpha, Beta, Gamma]", names(library.getMusicList(-1)));
		assertEquals("[First:2, Second:1]", names(library.getMusicSets(-5)));
		assertEquals("[Ann:2, Bob:1]", names(library.getMusicSets(-4)));
		assertEquals("[Rock:1, Unknow:2]", names(library.getMusicSets(-8)));
		// All three songs are expected under one folder, the first song's parent directory, with a
		// count of 3.
		String folder = new File(library.getMusicList(-1).get(0).getPath()).getParent();
		assertEquals("[" + folder + ":3]", names(library.getMusicSets(-6)));
		List<MusicSet> playlists = library.getPlaylists(false);
		assertEquals("[Road:2]", names(playlists));
		assertEquals("[Beta, Alpha]", names(library.getMusicList(playlists.get(0))));

		// The third song in the list is Gamma. With its file gone, the rescan must drop it and the
		// Second set, while the playlist of Beta and Alpha stays whole.
		new File(library.getMusicList(-1).get(2).getPath()).delete();
		result = MediaScanner.scan(RuntimeEnvironment.getApplication(), true);

		assertEquals(0, result.addedCount);
		assertEquals("[Alpha, Beta]", names(library.getMusicList(-1)));
		assertEquals("[First:2]", names(library.getMusicSets(-5)));
		assertEquals("[Road:2]", names(library.getPlaylists(false)));
	}

	@Test
	public void theAppStartRefreshesTheLibraryAndQueuesItInOrder() {
		TestHost.mediaStore();
		// Zeta is added before Alpha, so the expected order shows that both the library and the
		// queue are sorted by title rather than kept in insert order.
		int zeta = TestHost.addSong("Zeta", "Ann", "First", 200000);
		TestHost.addSong("Alpha", "Bob", "First", 180000);
		int jazz = insert(Genres.EXTERNAL_CONTENT_URI, "name", "Jazz");
		insert(Genres.Members.getContentUri("external", jazz), "audio_id", zeta);
		Robolectric.setupActivity(MainActivity.class);
		// Starting the activity is what fills the queue, so the test waits until both songs are in
		// it.
		TestHost.waitFor(() -> MyApplication.playManager.getMusicList().size() == 2);
		FavouriteManager library = FavouriteManager.getInstance();
		assertEquals("[Alpha, Zeta]", names(library.getMusicList(-1)));
		assertEquals("[Alpha, Zeta]", names(MyApplication.playManager.getMusicList()));
		assertEquals("[Jazz:1, Unknow:1]", names(library.getMusicSets(-8)));
		assertEquals("[Zeta]", names(library.getMusicList(library.getMusicSets(-8).get(0))));
	}
}
