/*
 * Downloads a network image once into a disk cache file whose name is derived from the request
 * path, then decodes that file like a local one. decode checks the cache first. A missing or empty
 * file triggers an HTTP GET whose body is copied into the file before decoding, and a failed
 * download deletes the file so a later request fetches it again. decodeFromFile adds the file's
 * EXIF rotation to the request and decodes in two passes, with configureOptions choosing the
 * sample size from the bounds pass.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.image.ImageRequest;
import com.lb.library.image.cache.ImageCachePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkBitmapDecoder extends BitmapDecoder {

    /**
     * Returns null if either decode pass throws. The rotation is added to the request on each
     * call, so decoding twice with the same request adds it twice.
     */
    private Bitmap decodeFromFile(String filePath, ImageRequest request) {

        // The EXIF rotation is added to the caller's request, so the sample size and the
        // transform see the upright size. Works on a copy, so the file scheme and the local path
        // do not alter the caller's request.
        request.rotation += readExifRotation(filePath);
        ImageRequest tempRequest = request.copy();
        tempRequest.scheme = "file";
        tempRequest.path = filePath;

        Bitmap result;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight for configureOptions.
            BitmapFactory.decodeFile(tempRequest.path, options);
            configureOptions(options, tempRequest);
            result = BitmapFactory.decodeFile(tempRequest.path,
                    options);
        } catch (Exception error) {
            if (debug)
                error.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {

        String filePath = ImageCachePaths.getCachePath(appContext) +
                ImageCachePaths.getCacheName(request.path);

        File file = new File(filePath);
        InputStream in = null;
        FileOutputStream out = null;
        Bitmap result = null;
        // An empty file, such as one created just before a download that failed, does not count as
        // cached.
        if (file.exists() && file.length() > 0) {
            result = decodeFromFile(filePath, request);
        } else {
            // Creates the target file and, judging by the flag, its parent directories before the
            // stream is opened.
            FileUtils.createFile(filePath, true);
            try {

                final HttpURLConnection conn = (HttpURLConnection) new URL(
                        request.path).openConnection();
                conn.setRequestMethod("GET");
                // Only the connect phase has a limit of 5000 ms; no read timeout is set.
                conn.setConnectTimeout(5 * 1000);
                conn.connect();
                in = conn.getInputStream();
                out = new FileOutputStream(file);

                IoUtils.copyStream(in, out, null, null);

                result = decodeFromFile(filePath, request);

            } catch (Exception error) {
                // Printed whether or not debug is set.
                error.printStackTrace();
                // Removes the partial file, so the non-empty check above does not treat a broken
                // download as cached.
                FileUtils.deleteRecursively(file);
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }

        return result;
    }
}
