/*
 * Checks that the lyrics search on the now-playing screen lists .lrc files from a Lyrics folder in
 * external storage, and that picking one loads it into the LrcView. The song is handed straight to
 * the fragment with no lyrics beside its file, so the view starts empty.
 */
package com.prisario.music.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.prisario.music.TestHost;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.fragment.MusicPlayFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.media.mp3.com.R;

@RunWith(RobolectricTestRunner.class)
public class LrcSearchDialogTest {

	@Test
	public void songGetsLyricsPickedInSearch() throws Exception {
		TestHost.mediaStore();
		Music music = new Music();
		music.setTitle("Rain");
		// A new temp folder holds no .lrc next to the song, so nothing loads before the search.
		music.setPath(new File(Files.createTempDirectory("songs").toFile(), "01.mp3").getPath());
		File folder = new File(Environment.getExternalStorageDirectory(), "Lyrics");
		folder.mkdirs();
		Files.write(new File(folder, "Other.lrc").toPath(), "[ti:Other]".getBytes("UTF-8"));
		// Two files in the Lyrics folder, and only this one is named after the song title Rain.
		Files.write(new File(folder, "Band - Rain.lrc").toPath(), "[00:00.00]Rain falls".getBytes("UTF-8"));

		MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		MusicPlayFragment screen = (MusicPlayFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.play_content);
		screen.onMusicChanged(music);
		// A layout pass lets the pager add its lyrics page.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		LrcView lrcView = activity.findViewById(R.id.music_play_lrc);
		assertFalse(lrcView.hasLrc());

		activity.findViewById(R.id.music_play_lrc_search).performClick();
		TestHost.idle();
		// The search dialog is taken as the first child fragment of the play screen after the
		// click.
		LrcSearchDialog dialog = (LrcSearchDialog) screen.getChildFragmentManager().getFragments().get(0);
		ListView list = dialog.getView().findViewById(R.id.lrc_search_list);
		// Results are filled in the background, so wait until both files are listed.
		TestHost.waitFor(() -> list.getCount() == 2);
		// The file named after the song comes first; the other one holds no timed lines.
		list.performItemClick(null, 0, 0);
		TestHost.idle();
		assertTrue(lrcView.hasLrc());
	}
}
