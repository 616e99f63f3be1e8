package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.IoUtils;
import com.lb.library.image.ImageRequest;

import java.io.InputStream;

/**
 * Decodes an image bundled in the app's assets, with request.path relative to the assets root.
 */
public class AssetBitmapDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {
        InputStream stream = null;
        Bitmap result = null;
        try {
            stream = appContext.getAssets().open(request.path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight, so configureOptions can choose a
            // sample size before any pixels are allocated. It uses up the stream, so the pixel
            // pass opens the asset again.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            IoUtils.closeQuietly(stream);

            configureOptions(options, request);

            stream = appContext.getAssets().open(request.path);
            result = BitmapFactory.decodeStream(stream, null, options);

        } catch (Exception e) {
            if (debug) e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
        // Any failure, including a missing asset, yields null.
        return result;
    }
}
