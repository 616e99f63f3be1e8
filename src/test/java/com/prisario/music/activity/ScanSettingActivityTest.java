/*
 * Checks ScanSettingActivity's folder picker: walking down from the root list, song counts per
 * folder, ticking a folder into ScanManager, stepping back, and returning RESULT_OK. Rows are
 * built on demand from the list's adapter and found by their title text. Folders are reached by
 * clicking each path name from the root down. Songs come from TestHost's media store after a scan,
 * so the counts reflect the app's library.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.TestHost;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.model.scan.MediaScanner;
import com.prisario.music.model.scan.ScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

	private static View row(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.scan_setting_path_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh view is built for each position, so the lookup doesn't depend on which rows
			// are laid out.
			View view = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) view.findViewById(R.id.music_item_title)).getText().toString())) {
				return view;
			}
		}
		// Failing here names the missing row, instead of returning null for a later step to trip
		// over.
		throw new AssertionError("no row " + name);
	}

	/** Opens the folders from the root list down to the given one. */
	private static ScanSettingActivity openAt(File folder) {
		ScanSettingActivity activity = Robolectric.buildActivity(ScanSettingActivity.class).setup().get();
		// A Path iterates its names without the root, so /a/b/c clicks a, then b, then c.
		for (Path name : folder.toPath()) {
			row(activity, name.toString()).performClick();
		}
		return activity;
	}

	@Test
	public void pickerCountsSongsAndKeepsChosenFolders() {
		TestHost.mediaStore();
		TestHost.addSong("Alpha", "Ann", "First", 200000);
		TestHost.addSong("Beta", "Bob", "First", 180000);
		MediaScanner.scan(RuntimeEnvironment.getApplication(), false);
		// addSong put both files in one temp folder, found here as the parent of a song's path.
		File songs = new File(FavouriteManager.getInstance().getMusicList(-1).get(0).getPath()).getParentFile();
		ScanSettingActivity activity = openAt(songs.getParentFile());
		assertEquals(songs.getParent(), ((TextView) activity.findViewById(R.id.scan_setting_path_dir)).getText().toString());
		View songsRow = row(activity, songs.getName());
		assertEquals("2 songs", ((TextView) songsRow.findViewById(R.id.music_item_artist)).getText().toString());
		// The row's menu button toggles whether the folder is chosen for scanning.
		songsRow.findViewById(R.id.music_item_menu).performClick();
		assertTrue(ScanManager.getInstance().contains(songs.getAbsolutePath()));

		// back level by level to the root list
		int levels = songs.getParentFile().toPath().getNameCount();
		// Each back press goes up one level, so one press per name in the parent's path reaches
		// the root list; for a parent of /tmp, one press leaves the row "tmp".
		for (int i = 0; i < levels; i++) {
			activity.findViewById(R.id.scan_setting_path_back).performClick();
		}
		row(activity, songs.getParentFile().toPath().getName(0).toString());

		// A new activity reads the chosen folders back from ScanManager and shows the tick as
		// selected.
		activity = openAt(songs.getParentFile());
		assertTrue(row(activity, songs.getName()).findViewById(R.id.music_item_menu).isSelected());
		activity.findViewById(R.id.scan_setting_path_start).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	private static String count(Activity activity, String name) {
		return ((TextView) row(activity, name).findViewById(R.id.music_item_artist)).getText().toString();
	}

	@Test
	public void aFolderCountsNoSiblingWhoseNameStartsTheSame() throws Exception {
		TestHost.mediaStore();
		// Old Hits begins with the same characters as Old but is its sibling, so Old must count 2
		// songs, not 3.
		File music = new File(Files.createTempDirectory("storage").toFile(), "Music");
		String[] paths = { "Old/a.mp3", "Old/b.mp3", "Old Hits/c.mp3" };
		for (String path : paths) {
			File file = new File(music, path);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[1024]);
			ContentValues values = new ContentValues();
			values.put("title", file.getName());
			values.put("duration", 200000);
			// Giving _data makes addSong use these files instead of making its own.
			values.put("_data", file.getAbsolutePath());
			TestHost.addSong(values);
		}
		MediaScanner.scan(RuntimeEnvironment.getApplication(), false);
		// Music holds all three songs across its two folders.
		assertEquals("3 songs", count(openAt(music.getParentFile()), "Music"));
		ScanSettingActivity activity = openAt(music);
		assertEquals("2 songs", count(activity, "Old"));
		assertEquals("1 songs", count(activity, "Old Hits"));
	}
}
