/*
 * Runs one launch of the app, from a folder of audio files to a picture of its main screen. The
 * folder goes to TestHost's media store before MainActivity is built and set up. The main looper
 * is then run before the decor view's visible texts are printed and the view is drawn into a 1080
 * by 1920 bitmap written as a PNG.
 */
package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start under Robolectric, its host here: the media store is filled from a folder of
 * audio files (-Dmusic.dir, or a few generated ones), MyApplication is created by Robolectric from
 * the manifest, and MainActivity is set up as Android would. Prints the main screen's texts and
 * saves a screenshot (-Dscreenshot, default target/main-screen.png).
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String dir = System.getProperty("music.dir");
		// An unset or empty music.dir falls back to generated samples.
		File folder = dir == null || dir.isEmpty() ? sampleFolder() : new File(dir);
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("Not a folder: " + folder);
		}
		TestHost.mediaStore().scanFolder(folder);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 20; i++) {
			TestHost.idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		TestHost.idle();
		View root = controller.get().getWindow().getDecorView();
		System.out.println("== Main screen (songs from " + folder + "):");
		printTexts(root);
		// Measuring and laying out at a fixed size, independent of the emulated screen, gives the
		// drawing bounds that match the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory.
		File png = new File(System.getProperty("screenshot", "target/main-screen.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Screenshot: " + png);
	}

	/**
	 * Walks depth-first in child order; a view that is not visible is skipped along with its whole
	 * subtree, and empty texts print nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/** Three silent 8 kHz WAV files of 61 to 63 seconds, so the short-audio filter keeps them. */
	private static File sampleFolder() throws IOException {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Music");
		folder.mkdirs();
		String[] names = { "Morning Light", "River Song", "Night Drive" };
		for (int i = 0; i < names.length; i++) {
			// At 8000 one-byte samples a second, i=0 gives 488000 bytes, which is 61 seconds.
			int dataSize = 8000 * (61 + i);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, names[i] + ".wav")));
			out.writeBytes("RIFF");
			// WAV fields are little-endian, so each int and short is byte-reversed before
			// DataOutputStream writes it big-endian; the RIFF size counts the 36 header bytes
			// after it plus the data.
			out.writeInt(Integer.reverseBytes(36 + dataSize));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			// Format 1 (PCM) and one channel; the byte rate equals the sample rate because each
			// sample is one byte.
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 8));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(dataSize));
			byte[] silence = new byte[dataSize];
			// 0x80 is the midpoint of unsigned 8-bit samples, which is silence.
			java.util.Arrays.fill(silence, (byte) 0x80);
			out.write(silence);
			out.close();
		}
		return folder;
	}
}
