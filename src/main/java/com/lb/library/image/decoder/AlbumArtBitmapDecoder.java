/*
 * Decodes the album art for one audio track into a bitmap. The request path is either an album id
 * written as an integer, or a file path whose album id is looked up in MediaStore. The art is
 * opened as a content URI with the id appended, and decoded in two passes over the same
 * descriptor: a bounds pass, then configureOptions, then the pixel pass. It returns null when no
 * id of at least 1 is found or when any step throws.
 */
package com.lb.library.image.decoder;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.CursorUtils;
import com.lb.library.image.ImageRequest;

import java.io.IOException;

public class AlbumArtBitmapDecoder extends BitmapDecoder {

    /**
     * The album id is appended as the last path segment, so id 42 opens this URI followed by
     * "/42".
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Returns the ALBUM_ID of the first audio row whose DATA column equals the path. Returns 0
     * when no row matches or when the query yields a null cursor.
     */
    private int queryAlbumId(ContentResolver resolver, String imagePath) {
        int id = 0;

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.AudioColumns.ALBUM_ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{imagePath}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            } else {
                id = 0;
            }
            CursorUtils.close(cursor, null);
        }

        return id;
    }

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {
        int albumId = 0;
        try {
            // A path such as "42" is used as the id directly. Any path that does not parse throws
            // here and falls back to the MediaStore lookup.
            albumId = Integer.parseInt(request.path);
        } catch (Exception e) {
            albumId = queryAlbumId(appContext.getContentResolver(), request.path);
        }

        // Zero, which means no match, and negative ids return null without opening anything.
        if (albumId < 1) {
            return null;
        }

        AssetFileDescriptor fd = null;
        Bitmap result = null;
        try {
            Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
            fd = appContext.getContentResolver().openAssetFileDescriptor(uri, "r");

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight, which configureOptions needs to
            // choose inSampleSize before the full decode reads the same descriptor.
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);

            configureOptions(options, request);

            result = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);

        } catch (Exception e) {
            // Any failure, including a missing art file, leaves result null.
            if (debug) e.printStackTrace();
        } finally {
            // The descriptor is closed on success and on failure alike.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    if (debug) e.printStackTrace();
                }
            }
        }
        return result;
    }

}
