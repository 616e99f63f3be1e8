/*
 * Checks that LrcLoader finds the .lrc file beside a song and parses its timed lines, and that
 * LrcView follows the line for a playback position.
 */
package com.prisario.music.model.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LrcLoaderTest {

	/** A song in a new folder, with the lyrics beside it in the given bytes (or none). */
	private static Music song(byte[] lyrics) throws Exception {
		File folder = Files.createTempDirectory("lrc").toFile();
		Music music = new Music();
		music.setPath(new File(folder, "Song.mp3").getPath());
		if (lyrics != null) {
			// The lyrics file uses Song.mp3's base name and sits in the song's folder.
			Files.write(new File(folder, "Song.lrc").toPath(), lyrics);
		}
		return music;
	}

	@Test
	public void lineFollowsPosition() throws Exception {
		// The line with two time tags gives two entries, and the ti tag gives none. Sorted by time
		// they are 1500 Chorus, 3000 Verse, 5000 Chorus, and both CRLF and LF line endings appear.
		Music music = song("[ti:Song]\n[00:01.50][00:05.00]Chorus\r\n[00:03]Verse\n".getBytes("UTF-8"));
		LrcView view = new LrcView(RuntimeEnvironment.getApplication());
		LrcLoader.loadLrc(music, view);
		assertTrue(view.hasLrc());

		view.setProgress(1000);
		// 1000 ms is before the first line at 1500, so no line is current.
		assertEquals(-1, view.current);
		view.setProgress(1500);
		assertEquals(0, view.current);
		view.setProgress(4000);
		assertEquals(1, view.current);
		view.setProgress(9000);
		assertEquals(2, view.current);
		assertEquals("Chorus", LrcLoader.getLines(music).get(2).text);
	}

	@Test
	public void readsUtf8WithByteOrderMark() throws Exception {
		String words = "\u4f60\u597d";
		byte[] text = ("[00:00.000]" + words).getBytes("UTF-8");
		// Puts the three UTF-8 byte order mark bytes in front, and the parsed text must not keep
		// them.
		byte[] withMark = new byte[text.length + 3];
		withMark[0] = (byte) 0xEF;
		withMark[1] = (byte) 0xBB;
		withMark[2] = (byte) 0xBF;
		System.arraycopy(text, 0, withMark, 3, text.length);
		assertEquals(words, LrcLoader.getLines(song(withMark)).get(0).text);
	}
}
