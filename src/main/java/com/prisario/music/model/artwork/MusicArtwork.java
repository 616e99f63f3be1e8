/*
 * Builds image requests for song and album artwork and passes them to the shared ImageLoader,
 * either returning a Bitmap from loadBitmap or displaying into an ImageView. Every request chooses
 * its source the same way. A non-null artwork path is used directly, with the "file" scheme when
 * it starts with "/" and "net" otherwise. A null path falls back to the album id with sourceType
 * 1. The short overloads forward to the seven-argument loadBitmap or showArtwork, filling in
 * defaultSize, RGB_565 and a placeholder. The Context overload of showArtwork is separate: it
 * sizes from the screen and decodes through the blur decoder.
 */
package com.prisario.music.model.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.widget.ImageView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.blur.ImageBlur;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.ScreenUtils;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageRequest;
import com.lb.library.image.decoder.BitmapDecoder;
import com.lb.library.image.decoder.DefaultBitmapDecoder;

public class MusicArtwork {
    /**
     * Used as both width and height by the short overloads. It is public and mutable, so changing
     * it affects every later call that relies on it.
     */
    public static int defaultSize = 200;
    // Decodes the source image and replaces it with a blurred copy
    private static BitmapDecoder blurLoader = new DefaultBitmapDecoder() {
        @Override
        public Bitmap decode(Context context, ImageRequest imageRequest) {
            // When the source cannot be decoded, null skips the blur and is returned unchanged.
            Bitmap bitmap = BitmapDecoder.decodeBySource(context, imageRequest);
            if (bitmap != null) {
                Bitmap blurred = ImageBlur.blur(bitmap, 80, false);
                // ImageBlur.blur may hand back the same instance, so the source is recycled only
                // when a distinct copy came back. Otherwise the returned bitmap itself would be
                // recycled.
                if (bitmap != blurred) {
                    bitmap.recycle();
                }
                bitmap = blurred;
            }
            return bitmap;
        }
    };

    public static final Bitmap loadBitmap(Music music) {
        // This gives a 200x200 request by default, with th_music as placeholder, RGB_565 and
        // caching off.
        return loadBitmap(music, defaultSize, defaultSize, R.drawable.th_music);
    }

    public static final Bitmap loadBitmap(Music music, int width, int height, int defaultResId) {
        // music must be non-null. Caching is off here, unlike the ImageView overloads, which
        // always cache.
        return loadBitmap(music.getArtworkPath(), music.getAlbumId(), width, height, defaultResId, Config.RGB_565, false);
    }

    public static final Bitmap loadBitmap(String artworkPath, int albumId, int width, int height, int defaultResId, Config config, boolean cacheable) {
        ImageRequest imageRequest = new ImageRequest();
        imageRequest.width = width;
        imageRequest.height = height;
        imageRequest.config = config;
        imageRequest.cacheable = cacheable;
        imageRequest.defaultResId = defaultResId;
        if (artworkPath != null) {
            // For example, "/sdcard/Music/a.jpg" gets "file", while any path without a leading
            // slash, such as a URL, gets "net".
            imageRequest.scheme = artworkPath.startsWith("/") ? "file" : "net";
            imageRequest.sourceType = 0;
            imageRequest.path = artworkPath;
        } else {
            imageRequest.scheme = "file";
            imageRequest.sourceType = 1;
            // With no artwork path, album id 42 becomes the path "42" and sourceType 1 marks it as
            // an album lookup rather than a literal path.
            imageRequest.path = Integer.toString(albumId);
        }
        return ImageLoader.getInstance().loadBitmap(imageRequest);
    }

    public static final void showArtwork(Context context, ImageView imageView, Music music) {
        ImageRequest imageRequest = new ImageRequest();
        // Integer division of the app-wide screen size: a 1080x1920 screen requests 154x192, since
        // 1080/7 truncates 154.28 to 154.
        imageRequest.width = ScreenUtils.getScreenWidth(MyApplication.instance) / 7;
        imageRequest.height = ScreenUtils.getScreenHeight(MyApplication.instance) / 10;
        imageRequest.config = Config.ARGB_8888;
        imageRequest.defaultResId = R.drawable.activity_default_background;
        imageRequest.animate = false;
        // The placeholder is requested only when the view holds no drawable yet.
        imageRequest.showDefault = imageView.getDrawable() == null;
        imageRequest.decoder = blurLoader;
        // The blurred result is not cached, unlike the plain showArtwork below, which sets
        // cacheable to true.
        imageRequest.cacheable = false;
        if (music.getArtworkPath() != null) {
            imageRequest.scheme = music.getArtworkPath().startsWith("/") ? "file" : "net";
            imageRequest.sourceType = 0;
            imageRequest.path = music.getArtworkPath();
        } else {
            imageRequest.scheme = "file";
            imageRequest.sourceType = 1;
            imageRequest.path = Integer.toString(music.getAlbumId());
        }
        ImageLoader.getInstance().display(imageView, imageRequest);
    }

    public static final void showArtwork(ImageView imageView, Music music, int defaultResId) {
        showArtwork(imageView, music, defaultSize, defaultSize, defaultResId, Config.RGB_565);
    }

    public static final void showArtwork(ImageView imageView, Music music, int width, int height, int defaultResId, Config config) {
        showArtwork(imageView, music.getArtworkPath(), music.getAlbumId(), width, height, defaultResId, config);
    }

    /**
     * Set artwork uses the set's own artwork path and album id, with the same source rules as
     * songs.
     */
    public static final void showArtwork(ImageView imageView, MusicSet musicSet, int defaultResId) {
        showArtwork(imageView, musicSet.getArtworkPath(), musicSet.getAlbumId(), defaultSize, defaultSize, defaultResId, Config.RGB_565);
    }

    public static final void showArtwork(ImageView imageView, MusicSet musicSet, int width, int height, int defaultResId) {
        showArtwork(imageView, musicSet.getArtworkPath(), musicSet.getAlbumId(), width, height, defaultResId, Config.RGB_565);
    }

    public static final void showArtwork(ImageView imageView, String artworkPath, int albumId, int width, int height, int defaultResId, Config config) {
        ImageRequest imageRequest = new ImageRequest();
        imageRequest.width = width;
        imageRequest.height = height;
        imageRequest.config = config;
        imageRequest.defaultResId = defaultResId;
        // Display requests are always cached, whatever the caller's size or config.
        imageRequest.cacheable = true;
        if (artworkPath != null) {
            imageRequest.scheme = artworkPath.startsWith("/") ? "file" : "net";
            imageRequest.sourceType = 0;
            imageRequest.path = artworkPath;
        } else {
            imageRequest.scheme = "file";
            imageRequest.sourceType = 1;
            imageRequest.path = Integer.toString(albumId);
        }
        ImageLoader.getInstance().display(imageView, imageRequest);
    }
}
