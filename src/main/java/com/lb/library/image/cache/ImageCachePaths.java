/*
 * Works out the folder and the file name under which a downloaded image is stored, the name
 * derived from its URL.
 */
package com.lb.library.image.cache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Where downloaded images are kept: a folder in the app's cache, one file per URL.
 */
public class ImageCachePaths {

    /** The folder, ending with a separator, so a cache name can be appended. */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is unavailable, so the internal
        // cache is used; the folder itself is not created here.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator + "images" + File.separator;
    }

    /** The MD5 of the URL in hex, e.g. 32 characters for any URL. */
    public static String getCacheName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 keeps the number positive and %032x pads leading zeros, so a digest
            // starting with a zero byte still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Falls back to the string hash in hex, at most eight characters.
            return Integer.toHexString(url.hashCode());
        }
    }
}
