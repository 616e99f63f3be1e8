/*
 * Decodes a file in two passes: first its bounds, which reject a missing or non-image file early,
 * then its pixels with the options configureOptions derives from those bounds and the request.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.image.ImageRequest;

/**
 * Decodes an image file at request.path, turned upright as its EXIF orientation says.
 */
public class FileBitmapDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {
        Bitmap result = null;
        try {
            // Added to the request, so the sample size and transform see the upright size.
            request.rotation += readExifRotation(request.path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(request.path, options);
            // BitmapFactory leaves a size of -1 when it cannot read the file as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            configureOptions(options, request);
            result = BitmapFactory.decodeFile(request.path, options);
        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }
        return result;
    }
}
