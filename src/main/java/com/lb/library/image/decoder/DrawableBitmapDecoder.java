/*
 * Decodes an app drawable in two passes, bounds and then pixels, with configureOptions between
 * them; a path that is not a number or names no resource gives null.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.image.ImageRequest;

/**
 * Decodes an image resource of the app, request.path being its id in decimal.
 */
public class DrawableBitmapDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {
        Bitmap result = null;
        try {
            // A path that is not a number throws NumberFormatException here, which the catch turns
            // into a null result.
            int resId = Integer.parseInt(request.path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(appContext.getResources(), resId, options);
            configureOptions(options, request);
            result = BitmapFactory.decodeResource(appContext.getResources(), resId, options);
        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }
        return result;
    }
}
