/*
 * Drives the main screen's list pages, sort popup, item menus and dialogs by clicking real views.
 * It then checks what the lists show and what FavouriteManager and the play queue hold. Each test
 * first calls open, which builds and scans a three-song library, stores the starting page and
 * launches MainActivity. The helpers find views by id or text in the window or the latest dialog,
 * click them and idle the host before the next step. Lists are checked with shows, which waits for
 * their text instead of asserting at once.
 */
package com.prisario.music.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.TestHost;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.fragment.MainFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.model.scan.MediaScanner;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.mp3.com.R;

/** The menus and dialogs, used as a user would on the main screen's pages. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * Set by open; every helper that searches the screen reads it, so open must run first.
	 */
	private MainActivity activity;

	/** Three songs: album, artist and year differ in order. */
	public static void library() {
		TestHost.mediaStore();
		song("Cherry", "Bob", "Beta", 1990);
		song("Apple", "Cid", "Alpha", 2005);
		song("Banana", "Ann", "Gamma", 1970);
		// Only songs present at this point enter the library; songs added later with song() need
		// another scan, as artistSortByCountThenReverse does.
		MediaScanner.scan(RuntimeEnvironment.getApplication(), false);
		TestHost.idle();
	}

	private static void song(String title, String artist, String album, int year) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		// album_id reuses the year, so each album gets its own id: Alpha 2005, Beta 1990, Gamma
		// 1970.
		values.put("album_id", year);
		values.put("year", year);
		values.put("duration", 200000);
		TestHost.addSong(values);
	}

	/** Opens the main screen on a page of main_spinner_entries. */
	private void open(int page) {
		library();
		// Both settings are stored before the activity is built below.
		AppSettings.getInstance().setShowGuide(false);
		AppSettings.getInstance().setMainPageIndex(page);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idle();
	}

	/** Waits until the views with this id read expected (lists load in the background). */
	private void shows(String expected, int id) {
		try {
			TestHost.waitFor(() -> expected.equals(texts(id).toString()));
		} catch (AssertionError e) {
			// When the wait gives up, comparing once more reports the expected and the actual list
			// text rather than a bare timeout.
			assertEquals(expected, texts(id).toString());
		}
	}

	/** The texts of the views with this id on the screen, top to bottom. */
	private List<String> texts(int id) {
		List<String> result = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), id, result);
		return result;
	}

	private static void collect(View view, int id, List<String> result) {
		// isShown leaves out hidden views and pages not on display, so only visible rows count;
		// the order is depth-first child order.
		if (view.getId() == id && view instanceof TextView && view.isShown()) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, result);
			}
		}
	}

	/** The row titled title, which holds a view with this id. */
	private View row(String title, int id) {
		View row = findText(activity.getWindow().getDecorView(), title);
		// Climbs from the title text to the first ancestor that contains the wanted id, which is
		// the row. The title must be on screen: otherwise findText returns null and this line
		// throws.
		while (row.findViewById(id) == null) {
			row = (View) row.getParent();
		}
		return row;
	}

	private void clickInRow(String title, int id) {
		row(title, id).findViewById(id).performClick();
		TestHost.idle();
	}

	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View dialogView() {
		// Always the most recently shown dialog, so the helpers act on whatever the last click
		// opened.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Chooses the entry that reads text in the latest dialog's menu or list. */
	private static void choose(int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) dialogView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each entry is built through the adapter rather than read from the list's children,
			// so entries not laid out are still found; that fresh view is then passed to
			// performItemClick.
			View item = list.getAdapter().getView(i, null, list);
			if (findText(item, text) != null) {
				list.performItemClick(item, i, i);
				TestHost.idle();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	private static void type(String name) {
		((EditText) dialogView().findViewById(R.id.dialog_edit)).setText(name);
		// OK hands the text to the dialog's own checks, which decide whether it closes, as
		// emptyOrTakenNameIsRefused shows.
		dialogView().findViewById(R.id.dialog_button_ok).performClick();
		TestHost.idle();
	}

	private void openPlaylist(String name) {
		activity.findViewById(R.id.main_playlist_add).performClick();
		TestHost.idle();
		type(name);
	}

	private void showPage(int page) {
		MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// Calls the fragment's spinner callback directly instead of opening the spinner; the label
		// argument is left empty.
		main.onSpinnerSelected("", page);
		TestHost.idle();
	}

	private void sortBy(int id) {
		activity.findViewById(R.id.main_sort).performClick();
		// The sort options sit in a popup window, not a dialog, so they are reached through the
		// latest popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		TestHost.idle();
	}

	@Test
	public void artistSortByCountThenReverse() {
		open(3);
		shows("[Ann, Bob, Cid]", R.id.music_item_title);
		song("Date", "Ann", "Gamma", 1970);
		song("Elder", "Ann", "Gamma", 1970);
		song("Fig", "Bob", "Beta", 1990);
		// Scan again so the three new songs join the library.
		MediaScanner.scan(activity, false);
		// Ann now has 3 songs, Bob 2 and Cid 1, so sorting by count gives Cid, Bob, Ann, and
		// reversing gives Ann, Bob, Cid.
		sortBy(R.id.sort_artist_music_count);
		shows("[Cid, Bob, Ann]", R.id.music_item_title);
		sortBy(R.id.sort_reverse);
		shows("[Ann, Bob, Cid]", R.id.music_item_title);
	}

	@Test
	public void albumSortByYearThenReverse() {
		open(2);
		shows("[Alpha, Beta, Gamma]", R.id.music_item_title);
		sortBy(R.id.sort_album_year);
		// The years are Gamma 1970, Beta 1990 and Alpha 2005, so the year sort puts the oldest
		// first here.
		shows("[Gamma, Beta, Alpha]", R.id.music_item_title);
		sortBy(R.id.sort_reverse);
		shows("[Alpha, Beta, Gamma]", R.id.music_item_title);
	}

	@Test
	public void songSortByArtist() {
		open(0);
		shows("[Apple, Banana, Cherry]", R.id.music_item_title);
		sortBy(R.id.sort_music_artist);
		// The artists are Ann for Banana, Bob for Cherry and Cid for Apple, which gives this
		// order.
		shows("[Banana, Cherry, Apple]", R.id.music_item_title);
	}

	@Test
	public void createRenameAndDeletePlaylist() {
		open(1);
		openPlaylist("Road");
		shows("[Road]", R.id.music_item_title);
		clickInRow("Road", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Rename");
		type("Trip");
		shows("[Trip]", R.id.music_item_title);
		clickInRow("Trip", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Delete");
		// Delete opens a confirming dialog, and OK carries it out.
		dialogView().findViewById(R.id.dialog_button_ok).performClick();
		TestHost.idle();
		shows("[]", R.id.music_item_title);
	}

	@Test
	public void emptyOrTakenNameIsRefused() {
		open(1);
		openPlaylist("Road");
		// A name made of one space is refused as empty and the dialog stays open, so the next type
		// goes into the same dialog.
		openPlaylist(" ");
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		type("Road");
		assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shows("[Road]", R.id.music_item_title);
	}

	@Test
	public void addAlbumToPlaylistShowsNewCount() {
		open(1);
		openPlaylist("Road");
		showPage(2);
		clickInRow("Beta", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Add to");
		// Playlist entries show the name with its song count. Beta holds one song, Cherry, so Road
		// then shows 1 songs.
		choose(R.id.dialog_list, "Road (0)");
		showPage(1);
		shows("[1 songs]", R.id.music_item_artist);
	}

	@Test
	public void albumArtworkChosenThenCleared() throws Exception {
		open(2);
		File song = new File(FavouriteManager.getInstance().getMusicList(-1).get(0).getPath());
		File cover = new File(song.getParentFile(), "cover.png");
		// The empty cover.png sits beside the first library song, and the Artwork dialog lists it
		// as folder name plus file name.
		cover.createNewFile();
		clickInRow("Alpha", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Artwork");
		choose(R.id.dialog_list, song.getParentFile().getName() + "/cover.png");
		// The chosen file's absolute path is read back from the first set of list -5, which this
		// test treats as Alpha's.
		assertEquals(cover.getAbsolutePath(), FavouriteManager.getInstance().getMusicSets(-5).get(0).getArtworkPath());
		clickInRow("Alpha", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Artwork");
		// This time OK is pressed without choosing a file, and the stored path becomes null.
		dialogView().findViewById(R.id.dialog_button_ok).performClick();
		TestHost.idle();
		assertNull(FavouriteManager.getInstance().getMusicSets(-5).get(0).getArtworkPath());
	}

	@Test
	public void albumMenuEnqueueAddsItsSongsAfterThePlayingOnes() {
		open(2);
		clickInRow("Gamma", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Play");
		clickInRow("Beta", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Enqueue");
		// Gamma's song Banana plays, then Enqueue appends Beta's song Cherry after it while Banana
		// stays current. The queue updates in the background, hence the wait.
		TestHost.waitFor(() -> "[Banana, Cherry]".equals(titles()));
		assertEquals("Banana", MyApplication.playManager.getCurrentMusic().getTitle());
	}

	@Test
	public void removeAlbumSongsFromLibrary() {
		open(2);
		clickInRow("Beta", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Delete");
		dialogView().findViewById(R.id.dialog_button_ok).performClick();
		TestHost.idle();
		shows("[Alpha, Gamma]", R.id.music_item_title);
		assertEquals(2, FavouriteManager.getInstance().getMusicList(-1).size());
	}

	@Test
	public void songMenuRemovesSongAndQueueMenuPlaysAndRemoves() {
		open(0);
		clickInRow("Banana", R.id.music_item_menu);
		choose(R.id.music_menu_grid, "Remove");
		shows("[Apple, Cherry]", R.id.music_item_title);
		// Once Banana is removed, the queue built from MusicSet(-1) is Apple, Cherry, so get(1)
		// below is Cherry.
		MusicPlayService.playMusicSet(activity, new MusicSet(-1), null);
		TestHost.idle();
		PlayQueueMenuDialog.newInstance(MyApplication.playManager.getMusicList().get(1)).show(activity.getSupportFragmentManager(), null);
		TestHost.idle();
		choose(R.id.music_menu_grid, "Play");
		assertEquals("Cherry", MyApplication.playManager.getCurrentMusic().getTitle());
		PlayQueueMenuDialog.newInstance(MyApplication.playManager.getCurrentMusic()).show(activity.getSupportFragmentManager(), null);
		TestHost.idle();
		// Removing the song now playing leaves Apple alone in the queue.
		choose(R.id.music_menu_grid, "Remove");
		TestHost.waitFor(() -> "[Apple]".equals(titles()));
	}

	private static String titles() {
		List<String> titles = new ArrayList<String>();
		for (Music music : MyApplication.playManager.getMusicList()) {
			titles.add(music.getTitle());
		}
		return titles.toString();
	}

	@Test
	public void playlistFromQueueThenClearQueue() {
		open(1);
		MusicPlayService.playMusicSet(activity, new MusicSet(-1), null);
		TestHost.idle();
		// With these arguments the new playlist takes the queue's songs: after naming it Queue,
		// the playlist page shows 3 songs.
		CreatePlaylistDialog.newInstance(null, null, 2).show(activity.getSupportFragmentManager(), null);
		TestHost.idle();
		type("Queue");
		shows("[3 songs]", R.id.music_item_artist);
		// With this argument, OK in the dialog empties the queue, which the wait below checks.
		PlaylistDialog.newInstance(3).show(activity.getSupportFragmentManager(), null);
		TestHost.idle();
		dialogView().findViewById(R.id.dialog_button_ok).performClick();
		TestHost.idle();
		TestHost.waitFor(() -> "[]".equals(titles()));
	}
}
