/*
 * Reads a content uri twice through the content resolver: once for the image bounds only, then,
 * after configureOptions has seen those bounds and the request, for the pixels. Any exception
 * gives null.
 */
package com.lb.library.image.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lb.library.IoUtils;
import com.lb.library.image.ImageRequest;

import java.io.InputStream;

/**
 * Decodes the image behind a content uri (request.path), e.g. one picked from the gallery.
 */
public class ContentBitmapDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse(request.path);
        // Holds whichever stream was opened last, so the finally block closes it whichever step
        // fails.
        InputStream stream = null;
        Bitmap result = null;
        try {
            // A stream is read once: the bounds pass and the pixel pass open it each.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            stream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
            // Closed before reopening, so only one stream is open at a time.
            IoUtils.closeQuietly(stream);

            configureOptions(options, request);

            stream = resolver.openInputStream(uri);
            result = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            // Errors are printed only when the inherited debug flag is set.
            if (debug) e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return result;
    }
}
