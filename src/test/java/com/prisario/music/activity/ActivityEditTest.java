/*
 * Checks that ActivityEdit removes chosen songs from a playlist. The playlist is filled with the
 * whole library, and rows are ticked through item clicks. The test then asserts the remove
 * button's count, the stored playlist and that the activity finishes.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.dialog.DialogsTest;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.mp3.com.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {

	private static void check(ListView list, int position) {
		// A fresh row view from the adapter stands in for the clicked view; the position is also
		// passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void chosenSongsLeaveThePlaylist() {
		DialogsTest.library();
		MusicSet road = FavouriteManager.getInstance().insertPlaylist("Road");
		FavouriteManager.getInstance().addMusicToSet(FavouriteManager.getInstance().getMusicList(-1), road);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class).putExtra("set", road);
		ActivityEdit activity = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.edit_list);
		// Ticks the first and third of the library's three songs, so only the middle one stays.
		check(list, 0);
		check(list, 2);
		TextView remove = (TextView) activity.findViewById(R.id.edit_remove);
		assertEquals("Remove (2)", remove.getText().toString());
		remove.performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Banana", FavouriteManager.getInstance().getMusicList(road).get(0).getTitle());
		// Select-all followed by remove empties the playlist, and the activity finishes once
		// nothing is left.
		activity.findViewById(R.id.edit_select_all).performClick();
		remove.performClick();
		assertEquals(0, FavouriteManager.getInstance().getMusicCount(road.getId()));
		assertTrue(activity.isFinishing());
	}
}
