/*
 * Drives MainActivity with three scanned songs through its spinner pages, search, side menu,
 * playlists, drag reordering, library reloads and the now-playing screen. Each step that can post
 * work ends in settle, which drains services, the looper and half a second of delayed tasks, so
 * assertions see the finished screen. The helpers reach the shown page through MainFragment's
 * child fragment manager and read row titles from its RecyclerView. Playback goes through
 * MusicPlayService and MyApplication, and TestHost.waitFor covers work that finishes on other
 * threads.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.TestHost;
import com.prisario.music.activity.fragment.AlbumFragment;
import com.prisario.music.activity.fragment.GuideFragment;
import com.prisario.music.activity.fragment.MainFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.fragment.MusicListFragment;
import com.prisario.music.activity.fragment.MusicSelectFragment;
import com.prisario.music.activity.fragment.PlaylistFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.activity.fragment.MusicSetFragment;
import com.prisario.music.model.scan.MediaScanner;
import com.prisario.music.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		// The store must exist before songs are added; the scan then copies its rows into the
		// app's library.
		TestHost.mediaStore();
		TestHost.addSong("Morning Light", "Anna", "Dawn", 200000);
		TestHost.addSong("River Song", "Ben", "Water", 210000);
		TestHost.addSong("Night Drive", "Anna", "Dawn", 220000);
		MediaScanner.scan(RuntimeEnvironment.getApplication(), true);
		// The guide is turned off so it doesn't cover the playlists page in every test but the
		// guide one.
		AppSettings.getInstance().setShowGuide(false);
		activity = Robolectric.setupActivity(MainActivity.class);
		settle();
	}

	private void settle() {
		TestHost.idle();
		// Advances the clock by 500 ms so delayed posts run, then drains whatever they start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestHost.idle();
	}

	private MainFragment main() {
		return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private Fragment page() {
		return main().getChildFragmentManager().findFragmentById(R.id.main_container);
	}

	private RecyclerView list() {
		return (RecyclerView) page().getView().findViewById(R.id.recyclerview);
	}

	/** The titles of the rows shown on the open page. */
	private List<String> rows() {
		List<String> titles = new ArrayList<String>();
		RecyclerView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.music_item_title);
			// Rows without a title view, such as the playlists page's first item, are skipped.
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private void click(int id) {
		page().getView().findViewById(id).performClick();
		settle();
	}

	private void openRow(int position) {
		list().findViewHolderForAdapterPosition(position).itemView.performClick();
		settle();
	}

	private void choosePage(int index) {
		main().getView().findViewById(R.id.main_spinner).performClick();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		// The popup's list is clicked by index with no row view. Index 0 is all songs, 1
		// playlists, 2 albums and 3 artists, and 4 and 5 show what the first test asserts.
		popup.getListView().performItemClick(null, index, index);
		settle();
	}

	@Test
	public void eachSpinnerPageListsItsSetsOrSongs() {
		// Page 0 lists every song by title in alphabetical order.
		assertEquals(Arrays.asList("Morning Light", "Night Drive", "River Song"), rows());
		choosePage(2);
		assertEquals(Arrays.asList("Dawn", "Water"), rows());
		choosePage(3);
		assertEquals(Arrays.asList("Anna", "Ben"), rows());
		choosePage(4);
		assertEquals(Arrays.asList("Unknow"), rows());
		choosePage(5);
		// All three songs lie in the one temp folder that addSong writes to, so this page has a
		// single row.
		assertEquals(1, rows().size());
		choosePage(1);
		// With no playlist yet, the page holds one item but no titled row; choosing it also stores
		// index 1 and sets the spinner's text.
		assertEquals(0, rows().size());
		assertEquals(1, list().getAdapter().getItemCount());
		assertEquals(1, AppSettings.getInstance().getMainPageIndex());
		assertEquals("Playlists", ((TextView) main().getView().findViewById(R.id.main_spinner)).getText());
	}

	@Test
	public void openingAnAlbumAndAFolderListsTheirSongsAndBackGoesBackPageByPage() {
		choosePage(2);
		openRow(0);
		assertTrue(page() instanceof MusicSetFragment);
		// Albums come in the order Dawn, Water, so row 0 opens Dawn with its two songs.
		assertEquals(Arrays.asList("Morning Light", "Night Drive"), rows());
		activity.onBackPressed();
		settle();
		assertTrue(page() instanceof AlbumFragment);
		assertFalse(activity.isFinishing());
		choosePage(5);
		openRow(0);
		assertTrue(page() instanceof MusicListFragment);
		assertEquals(3, rows().size());
		// main_back leaves the folder's songs, so the following back press has no page to return
		// to and finishes the activity.
		click(R.id.main_back);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchListsOnlyMatchingSongsAndCancelClears() {
		main().getView().findViewById(R.id.main_search).performClick();
		settle();
		TextView edit = (TextView) page().getView().findViewById(R.id.main_search_edittext);
		// Surrounding spaces and upper case still match "River Song" and nothing else.
		edit.setText(" SONG ");
		settle();
		assertEquals(Arrays.asList("River Song"), rows());
		click(R.id.main_search_cancel);
		assertEquals(3, rows().size());
	}

	/** The drawer slides as it is drawn: draws frames while the clock goes on. */
	private void slide() {
		// A 1x1 bitmap is enough because the draws only let the drawer advance its slide; 40
		// frames of 20 ms move the clock 800 ms.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void sideMenuOpensAndCloses() {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawer);
		View menu = activity.findViewById(R.id.main_menu);
		main().getView().findViewById(R.id.main_more).performClick();
		slide();
		assertTrue(drawer.isDrawerOpen(menu));
		menu.findViewById(R.id.more_back).performClick();
		slide();
		assertFalse(drawer.isDrawerVisible(menu));
	}

	@Test
	public void twoSelectedSongsGoIntoANewPlaylist() {
		MusicSet set = FavouriteManager.getInstance().insertPlaylist("Road Trip");
		choosePage(1);
		// The playlist sits at row 1, because the page's first item has no title.
		assertEquals(Arrays.asList("Road Trip"), rows());
		openRow(1);
		assertEquals(View.VISIBLE, page().getView().findViewById(R.id.layout_list_empty).getVisibility());
		click(R.id.empty_button);
		assertTrue(page() instanceof MusicSelectFragment);
		// In the picker, rows 0 and 2 are Morning Light and River Song.
		openRow(0);
		openRow(2);
		click(R.id.main_info_save);
		// Polled rather than settled, until the page turns to the playlist's songs and both rows
		// show.
		TestHost.waitFor(() -> page() instanceof MusicListFragment && rows().size() == 2);
		assertEquals(Arrays.asList("Morning Light", "River Song"), rows());
		assertEquals(View.GONE, page().getView().findViewById(R.id.layout_list_empty).getVisibility());
		assertEquals(2, FavouriteManager.getInstance().getMusicList(set).size());
		// The latest dialog must be a ProgressDialog that is no longer showing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && !loading.isShowing());
		// A song already in the playlist can't be picked again.
		click(R.id.main_add);
		// Morning Light is already in the playlist, so tapping it selects nothing.
		openRow(0);
		assertEquals("0 selected", ((TextView) page().getView().findViewById(R.id.main_info_tip)).getText().toString());
	}

	private Fragment guide() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_guide);
	}

	@Test
	public void theGuideShowsOverThePlaylistsTheFirstTimeOnlyAndBackClosesIt() {
		AppSettings.getInstance().setShowGuide(true);
		choosePage(1);
		// With the guide flag on, the first visit to the playlists page shows GuideFragment over
		// it.
		assertTrue(guide() instanceof GuideFragment && guide().getView().isShown());
		activity.onBackPressed();
		settle();
		// Back removes the guide instead of finishing the activity, and a later visit to the
		// playlists page shows no guide.
		assertNull(guide());
		assertTrue(page() instanceof PlaylistFragment);
		assertFalse(activity.isFinishing());
		choosePage(0);
		choosePage(1);
		assertNull(guide());
	}

	@Test
	public void theSideMenuExitStopsPlaybackAndFinishes() {
		MusicPlayService.playMusicSet(activity, CoverPlaceholder.getDefaultMusicSet(activity), null);
		// Waits until the default set is really playing, so the exit has something to stop.
		TestHost.waitFor(() -> MyApplication.instance.getPlayer().isPlaying());
		activity.findViewById(R.id.slidingmenu_exit).performClick();
		// The exit button asks for confirmation; its positive button stops playback and the
		// service and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(MyApplication.instance.getPlayer().isPlaying());
		assertFalse(MusicPlayService.isRunning);
		assertTrue(activity.isFinishing());
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event has the same x of 40 and the current uptime, and goes to the list.
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 40, y, 0));
		// While a row is held the drag keeps posting its scroll check: the looper is never idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * The h900dp qualifier gives a tall screen, so the rows the drag uses are laid out.
	 */
	@Test
	@Config(qualifiers = "h900dp")
	public void draggingAPlaylistRowSavesTheNewOrder() {
		FavouriteManager.getInstance().insertPlaylist("Alpha");
		FavouriteManager.getInstance().insertPlaylist("Beta");
		choosePage(1);
		// Row 1 is Alpha, the first playlist.
		View row = list().findViewHolderForAdapterPosition(1).itemView;
		float y = row.getTop() + row.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, y);
		// Holding the row for a second makes a long press, which starts the drag and highlights
		// the row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0xcccccccc, ((ColorDrawable) row.getBackground()).getColor());
		// Three moves of half a row each carry the finger 1.5 rows down, past Beta, and the lift
		// happens at that same spot.
		for (int i = 1; i <= 3; i++) {
			touch(MotionEvent.ACTION_MOVE, y + i * row.getHeight() / 2f);
		}
		touch(MotionEvent.ACTION_UP, y + 1.5f * row.getHeight());
		settle();
		// Waits until the stored order puts Beta first, since the new order isn't read back at
		// once.
		TestHost.waitFor(() -> "Beta".equals(FavouriteManager.getInstance().getPlaylists(false).get(0).getName()));
		assertEquals(Arrays.asList("Beta", "Alpha"), rows());
		// The highlight is gone once the drag ends.
		assertFalse(row.getBackground() instanceof ColorDrawable);
	}

	@Test
	public void aLibraryChangeReloadsTheOpenList() {
		// The new song sorts after the others by title, so it becomes the fourth row once the
		// change notice reloads the open list.
		TestHost.addSong("Zebra Dance", "Cleo", "Stripes", 230000);
		MediaScanner.scan(activity, true);
		MusicPlayService.notifyMusicChanged(activity);
		TestHost.waitFor(() -> rows().size() == 4);
		assertEquals("Zebra Dance", rows().get(3));
	}

	@Test
	public void theAllSongsListScrollsToThePlayingSongAndTheBarShowsIt() {
		// Twenty more songs, Song 10 to Song 29, make 23 in all, more than one screen shows.
		for (int i = 10; i < 30; i++) {
			TestHost.addSong("Song " + i, "Dee", "Many", 200000);
		}
		MediaScanner.scan(activity, true);
		MusicSet all = CoverPlaceholder.getDefaultMusicSet(activity);
		Music music = FavouriteManager.getInstance().getMusicList(all).get(10);
		MusicPlayService.playMusicSet(activity, all, music);
		TestHost.waitFor(() -> music.equals(MyApplication.instance.getCurrentMusic()));
		// Leaving the page and coming back rebuilds the all-songs page, which then scrolls so the
		// playing song is the first row shown.
		choosePage(2);
		choosePage(0);
		assertEquals(music.getTitle(), rows().get(0));
		TextView barTitle = (TextView) activity.findViewById(R.id.main_music_title);
		assertEquals(music.getTitle(), barTitle.getText().toString());
	}

	@Test
	public void theBarArtworkOpensTheNowPlayingScreenWhoseListButtonShowsTheQueue() {
		MusicSet all = CoverPlaceholder.getDefaultMusicSet(activity);
		// With no song given, playback begins at the set's first song, Morning Light.
		MusicPlayService.playMusicSet(activity, all, null);
		TestHost.waitFor(() -> MyApplication.instance.getCurrentMusic() != null);
		activity.findViewById(R.id.main_album_layout).performClick();
		// Lets the clock run so the start of the play screen goes through.
		slide();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is not launched by the shadow, so the activity is built here from
		// it.
		MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
		settle();
		TextView title = (TextView) play.findViewById(R.id.music_play_title);
		assertEquals("Morning Light", title.getText().toString());
		Fragment queue = play.getSupportFragmentManager().findFragmentById(R.id.play_queue);
		assertTrue(queue.isHidden());
		play.findViewById(R.id.music_play_list).performClick();
		settle();
		assertFalse(queue.isHidden());
		TextView nowPlaying = (TextView) queue.getView().findViewById(R.id.music_play_now_playing);
		// The first of three songs is playing.
		assertEquals("Now playing(1/3)", nowPlaying.getText().toString());
		assertEquals(3, ((RecyclerView) queue.getView().findViewById(R.id.recyclerview)).getChildCount());
		// The first back press hides the queue, and the second finishes the screen.
		play.onBackPressed();
		settle();
		assertTrue(queue.isHidden());
		play.onBackPressed();
		assertTrue(play.isFinishing());
	}
}
