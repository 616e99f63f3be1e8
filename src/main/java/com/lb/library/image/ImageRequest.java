/*
 * Plain holder of everything a load needs, read by ImageLoader and the decoders. Decoders may
 * change fields while decoding, so copy gives a caller a separate request to reuse or vary.
 * getCacheKey joins the fields that change the decoded pixels into one string.
 */
package com.lb.library.image;

import android.graphics.Bitmap;

import com.lb.library.image.decoder.BitmapDecoder;

/**
 * What to load and how: the source (scheme, sourceType, path), the target size and the way it is
 * shown. BitmapDecoder picks the decoder from sourceType and scheme unless decoder is set.
 */
public class ImageRequest {

    /** Target size in pixels; -1 keeps the image's own size. */
    public int width = -1;
    public int height = -1;
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    /** Results of cacheable requests are kept in the loader's memory cache. */
    public boolean cacheable;
    /** Shown while loading (when showDefault) and when nothing could be decoded; 0 for none. */
    public int defaultResId;
    /** "file", "net", "assets" or "drawabld". */
    public String scheme;
    /** 0 the file itself, 1 album art, 2 a thumbnail of the file, 3 a content uri. */
    public int sourceType;
    /**
     * A file path, a content uri or a resource id in decimal, depending on which decoder reads it.
     */
    public String path;
    /** Fades the loaded image in. */
    public boolean animate = true;
    public boolean showDefault = true;
    public BitmapDecoder decoder;
    /** Degrees clockwise, applied before scaling. */
    public int rotation;
    public boolean keepOriginalSize;

    /**
     * Copies every field one by one; decoder and config are the same references in both requests.
     */
    public ImageRequest copy() {
        ImageRequest request = new ImageRequest();
        request.width = width;
        request.height = height;
        request.config = config;
        request.cacheable = cacheable;
        request.defaultResId = defaultResId;
        request.scheme = scheme;
        request.sourceType = sourceType;
        request.path = path;
        request.animate = animate;
        request.showDefault = showDefault;
        request.decoder = decoder;
        request.rotation = rotation;
        request.keepOriginalSize = keepOriginalSize;
        return request;
    }

    /** Key of the memory cache: the same source decoded the same way. */
    String getCacheKey() {
        // For example sourceType 0, scheme file, path /a.jpg, 100 by 100, ARGB_8888 and rotation 0
        // give "0-file-/a.jpg-100x100-ARGB_8888-0".
        return sourceType + "-" + scheme + "-" + path + "-" + width + "x" + height + "-" + config + "-" + rotation;
    }
}
