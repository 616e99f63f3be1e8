/*
 * Checks ScanMusicActivity while MediaScanService scans: the progress view during the scan, then
 * the total, added and skipped counts, and a rescan after folders are chosen in
 * ScanSettingActivity. Both tests start their own media store and turn on the short-audio filter.
 * TestHost.waitFor lets the service and its background work finish before the counts are read.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.TestHost;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.model.scan.ScanManager;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheScanGoingThenItsResult() {
		TestHost.mediaStore();
		// With the filter on, the 20000 ms song is skipped and the 200000 ms one added, which
		// gives the 2, 1 and 1 counts below.
		AppSettings.getInstance().setFilterShortAudio(true);
		TestHost.addSong("Alpha", "Ann", "First", 200000);
		TestHost.addSong("Short", "Ann", "First", 20000);
		// The scan starts before the activity exists, so the activity must show progress from its
		// first layout.
		MediaScanService.startScan();
		ScanMusicActivity activity = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_progress).getVisibility());

		TestHost.waitFor(() -> !MediaScanService.isScanning());

		assertEquals(View.GONE, activity.findViewById(R.id.scan_progress).getVisibility());
		assertEquals("Songs on the device: 2", text(activity, R.id.scan_total));
		assertEquals("Added: 1", text(activity, R.id.scan_added));
		assertEquals("Skipped: 1", text(activity, R.id.scan_skipped));
	}

	@Test
	public void chosenFoldersAreAddedToTheMediaStoreAndScanned() throws Exception {
		TestHost.mediaStore();
		AppSettings.getInstance().setFilterShortAudio(true);
		File folder = Files.createTempDirectory("chosen").toFile();
		// a WAV header of 70 s of 8 kHz 8-bit mono
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "New Song.wav")));
		// Only the 44-byte header is written, with no samples, so the duration must come from the
		// header's figures: 560000 data bytes at 8000 bytes a second is 70 s, long enough to pass
		// the filter.
		out.writeBytes("RIFF");
		// DataOutputStream writes big-endian while WAV fields are little-endian, hence
		// reverseBytes; the RIFF size is the 36 header bytes after this field plus the data
		// length.
		out.writeInt(Integer.reverseBytes(36 + 560000));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		// Two 16-bit fields are packed in one int, the lower one first; the same holds for the int
		// written after the two rates.
		out.writeInt(Integer.reverseBytes(0x10001));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(0x80001));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(560000));
		out.close();
		// The folder is registered as chosen before the picker returns, so the scan that follows
		// covers it.
		ScanManager.getInstance().add(folder.getAbsolutePath());
		ScanMusicActivity activity = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();

		activity.findViewById(R.id.scan_folders).performClick();
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ScanSettingActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The picker is never run; its OK result is fed straight back, and that result starts the
		// scan.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
		TestHost.waitFor(() -> !MediaScanService.isScanning()
				&& FavouriteManager.getInstance().getMusicCount(-1) == 1);

		// The title is the file name without its extension.
		assertEquals("New Song", FavouriteManager.getInstance().getMusicList(-1).get(0).getTitle());
		assertEquals(70000, FavouriteManager.getInstance().getMusicList(-1).get(0).getDuration());
		assertEquals("Added: 1", text(activity, R.id.scan_added));
	}
}
