/*
 * Forwards to decodeBySource, the same choice by sourceType and scheme that is made when no
 * decoder is set, so subclasses can override decode and work on that bitmap.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.lb.library.image.ImageRequest;

/**
 * A request's own decoder that decodes through the table of BitmapDecoder; subclasses change the
 * result (MusicArtwork blurs it).
 */
public class DefaultBitmapDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context appContext, ImageRequest request) {
        return decodeBySource(appContext, request);
    }
}
