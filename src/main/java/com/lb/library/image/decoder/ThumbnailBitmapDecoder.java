/*
 * Pulls the embedded picture bytes out of a media file with MediaMetadataRetriever and decodes
 * them in two passes, bounds and then pixels. A file without a picture, or one that cannot be
 * opened, gives null.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.lb.library.image.ImageRequest;

/**
 * Decodes the picture embedded in a media file (request.path), such as the cover in an MP3's tags.
 */
public class ThumbnailBitmapDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap result = null;
        try {
            // Throws for a missing or unreadable file; the catch then leaves the result null.
            retriever.setDataSource(request.path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
                configureOptions(options, request);
                result = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            }
        } catch (Exception e) {
            if (debug) e.printStackTrace();
        } finally {
            try {
                // Released in finally inside its own try, so a failure here neither loses the
                // result nor escapes the method.
                retriever.release();
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
        }
        return result;
    }
}
