/*
 * Checks FavouriteManager's playlist and recent-play bookkeeping on three songs inserted before
 * each test. It covers order within a playlist, duplicate entries, song counts, playlist order and
 * the favourite flag. Results are compared as name strings built by MediaScannerTest.names.
 */
package com.prisario.music.model.scan;

import static com.prisario.music.model.scan.MediaScannerTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouriteManagerTest {

	private FavouriteManager library;
	private Music a, b, c;

	private static Music song(int id, String title, String album) {
		Music music = new Music();
		music.setId(id);
		music.setTitle(title);
		music.setAlbum(album);
		music.setPath("/music/" + title + ".mp3");
		return music;
	}

	@Before
	public void setUp() {
		library = FavouriteManager.getInstance();
		a = song(1, "A", "X");
		b = song(2, "B", "Y");
		c = song(3, "C", "Y");
		library.insertMusic(Arrays.asList(a, b, c));
	}

	@Test
	public void playlistKeepsItsOrderWithoutDuplicates() {
		MusicSet one = library.insertPlaylist("One");
		MusicSet two = library.insertPlaylist("Two");
		library.addMusicToSet(Arrays.asList(c, a), one);
		// A is already in the set, so only B is appended, giving C, A, B.
		library.addMusicToSet(Arrays.asList(a, b), one);
		assertEquals("[C, A, B]", names(library.getMusicList(one)));
		assertEquals(3, library.getMusicCount(one.getId()));

		library.saveOrder(Arrays.asList(b, c, a), one.getId());
		// The saved order is B, C, A, and removing C leaves B, A.
		library.removeMusicFromSet(Arrays.asList(c), one);
		assertEquals("[B, A]", names(library.getMusicList(one)));
		assertEquals(2, library.getMusicCount(one.getId()));

		two.setSortIndex(1);
		one.setSortIndex(2);
		// Playlists come back in the order of the list given here, Two before One.
		library.updatePlaylistOrder(Arrays.asList(two, one));
		assertEquals("[Two:0, One:2]", names(library.getPlaylists(false)));
		// MusicSet(1) is the Favourites set, which getPlaylists(true) lists first.
		library.addMusicToSet(Arrays.asList(b), new MusicSet(1));
		assertEquals("[Favourites:1, Two:0, One:2]", names(library.getPlaylists(true)));
		assertTrue(library.isFavourite(b.getId()));
		assertFalse(library.isFavourite(a.getId()));
	}

	@Test
	public void recentPlaysAreNewestFirst() throws InterruptedException {
		library.addRecentPlay(a);
		// The short sleeps keep the play times apart so newest-first order is decided.
		Thread.sleep(5);
		library.addRecentPlay(b);
		Thread.sleep(5);
		// Playing A again moves it to the front rather than adding a second entry.
		library.addRecentPlay(a);
		assertEquals("[A, B]", names(library.getMusicList(-2)));
		assertEquals(2, library.getMusicCount(-2));
		// Deleting a song from the library also drops it from recent plays and their count.
		library.deleteMusic(Arrays.asList(a));
		assertEquals("[B]", names(library.getMusicList(-2)));
		assertEquals(1, library.getMusicCount(-2));
	}
}
