/*
 * Checks how MusicArtwork fills image views and loads bitmaps. It covers album art from the media
 * store, a set's own image file, the blurred now-playing background, downloads cached on disk and
 * the EXIF turn of downloaded photos. The test images are small PNGs made of two flat colour
 * halves, so one pixel tells which image, which half or what blend was drawn. Downloads come from
 * a local HttpServer on a free port that counts its requests. The class runs in Robolectric's
 * native graphics mode, whose bitmaps hold the real pixels checked here.
 */
package com.prisario.music.model.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.lb.library.image.cache.ImageCachePaths;
import com.prisario.music.TestHost;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.model.scan.MediaScanner;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.CoverPlaceholder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import app.media.mp3.com.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicArtworkTest {

	/**
	 * Opaque ARGB colours; PLACEHOLDER is the centre colour the tests expect from the default
	 * artwork.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, PLACEHOLDER = 0xFF78909C;

	private final Context context = RuntimeEnvironment.getApplication();

	/** A PNG file, left half of one colour and right half of another. */
	private File image(String name, int left, int right) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(left);
		// Columns 20 to 39 take the right colour, so the 40-pixel-wide image splits exactly in
		// half.
		for (int x = 20; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				bitmap.setPixel(x, y, right);
			}
		}
		File file = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so decoding the file gives back the exact colours.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The image as a JPEG with an EXIF block that gives its orientation. */
	private static byte[] jpeg(File image, int orientation) {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		BitmapFactory.decodeFile(image.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, plain);
		byte[] data = plain.toByteArray();
		byte[] exif = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
				0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The EXIF segment goes right after the JPEG's two-byte start marker, ahead of the rest of
		// the encoded data.
		out.write(data, 0, 2);
		out.write(exif, 0, exif.length);
		out.write(data, 2, data.length - 2);
		return out.toByteArray();
	}

	/** A server on this machine that answers every request with the bytes, counting the requests. */
	private static HttpServer serve(byte[] body, AtomicInteger requests) throws IOException {
		// Port 0 lets the system pick a free port, which the tests read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// The length sent is the body length, so the client reads exactly these bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static int centre(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Samples the middle pixel. The cast throws if the drawable is not a BitmapDrawable, which
		// is why the blur test checks the type first.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void songRowShowsAlbumArtOrPlaceholder() throws Exception {
		TestHost.mediaStore();
		ContentValues art = new ContentValues();
		art.put("album_id", 7);
		art.put("_data", image("art.png", RED, RED).getPath());
		// Registers an album-art row for album 7 only; album 8 gets none.
		context.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), art);
		Music withArt = new Music();
		withArt.setAlbumId(7);
		Music without = new Music();
		without.setAlbumId(8);

		ImageView row = new ImageView(context);
		MusicArtwork.showArtwork(row, withArt, CoverPlaceholder.getDefaultArtwork(-1));
		TestHost.waitFor(() -> centre(row) == RED);
		// The row reused for a song without art keeps its placeholder once loading is done.
		MusicArtwork.showArtwork(row, without, CoverPlaceholder.getDefaultArtwork(-1));
		TestHost.idle();
		// Idling lets the load for album 8 finish, and the reused row must show the placeholder,
		// not album 7's red.
		assertEquals(PLACEHOLDER, centre(row));
	}

	@Test
	public void setShowsItsImageFile() throws Exception {
		MusicSet set = new MusicSet(2);
		// Set 2 gets the path of an all-blue file and has no media-store entry.
		set.setArtworkPath(image("set.png", BLUE, BLUE).getPath());
		ImageView view = new ImageView(context);
		MusicArtwork.showArtwork(view, set, CoverPlaceholder.getDefaultArtwork(2));
		TestHost.waitFor(() -> centre(view) == BLUE);
	}

	@Test
	public void nowPlayingBackgroundIsBlurred() throws Exception {
		TestHost.mediaStore();
		TestHost.addSong("Halves", "Artist", "Album", 120000);
		MediaScanner.scan(context, false);
		ContentValues art = new ContentValues();
		// The art is keyed by the album id the scan gave the song, so it belongs to that song.
		art.put("album_id", FavouriteManager.getInstance().getMusicList(-1).get(0).getAlbumId());
		art.put("_data", image("halves.png", RED, BLUE).getPath());
		context.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), art);
		// Starts playing the default set so the now-playing screen has a song with this art.
		MusicPlayService.playMusicSet(context, CoverPlaceholder.getDefaultMusicSet(context), null);
		TestHost.idle();
		ImageView background = (ImageView) Robolectric.setupActivity(MusicPlayActivity.class).findViewById(R.id.play_background);
		// Sharp halves would give pure red or blue in the middle; the blur mixes them.
		TestHost.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
				&& Color.red(centre(background)) > 90 && Color.blue(centre(background)) > 90);
	}

	@Test
	public void downloadedArtworkIsCachedAndReadAgain() throws Exception {
		byte[] png = Files.readAllBytes(image("net.png", RED, RED).toPath());
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = serve(png, requests);
		try {
			Music music = new Music();
			music.setArtworkPath("http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png");
			// Loads twice: the first call downloads, and the second must not send a new request.
			for (int i = 0; i < 2; i++) {
				Bitmap bitmap = MusicArtwork.loadBitmap(music, 50, 50, R.drawable.th_music);
				assertEquals(RED, bitmap.getPixel(25, 25));
			}
			assertEquals(1, requests.get());
			// The cache file's location comes from ImageCachePaths for the artwork URL.
			assertTrue(new File(ImageCachePaths.getCachePath(context)
					+ ImageCachePaths.getCacheName(music.getArtworkPath())).length() > 0);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aDownloadedPhotoIsTurnedUprightAsItsExifSays() throws Exception {
		HttpServer server = serve(jpeg(image("photo.png", RED, BLUE), 6), new AtomicInteger());
		try {
			Music music = new Music();
			music.setArtworkPath("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg");
			// Turned a quarter clockwise, the left half (red) is on top and the right (blue) below.
			Bitmap bitmap = MusicArtwork.loadBitmap(music, 40, 40, R.drawable.th_music);
			// Loose thresholds allow for JPEG loss; (4, 4) is near the top left and (4, 35) near
			// the bottom left.
			assertTrue(Color.red(bitmap.getPixel(4, 4)) > 200 && Color.blue(bitmap.getPixel(4, 4)) < 60);
			assertTrue(Color.blue(bitmap.getPixel(4, 35)) > 200 && Color.red(bitmap.getPixel(4, 35)) < 60);
		} finally {
			server.stop(0);
		}
	}
}
