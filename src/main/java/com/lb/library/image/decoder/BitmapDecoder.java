/*
 * Turns an image request into a bitmap by dispatching to a decoder for its source and then
 * post-processing the result. decodeSafely uses the request's own decoder when one is set;
 * otherwise decodeBySource looks one up in a static table keyed by source type and scheme, and
 * only that path runs transform to rotate and then scale. Subclasses share the sampling logic:
 * after a bounds-only decode they call configureOptions, which derives inSampleSize from the
 * request's target size and rotation. rotateBitmap and scaleBitmap recycle their input whenever
 * they draw into a new bitmap, so callers keep only the returned one.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import com.lb.library.image.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class BitmapDecoder {

    /**
     * Gates the stack traces and logging in the decoders.
     */
    public static boolean debug = true;

    /**
     * Maps makeKey(request.sourceType, request.scheme) to a decoder. A type and scheme pair with no
     * entry decodes to null.
     */
    private static final Map<String, BitmapDecoder> decoders = new HashMap<String, BitmapDecoder>();

    static {
        decoders.put(makeKey(0, "file"), new FileBitmapDecoder());
        decoders.put(makeKey(0, "assets"), new AssetBitmapDecoder());
        decoders.put(makeKey(2, "file"), new ThumbnailBitmapDecoder());
        decoders.put(makeKey(1, "file"), new AlbumArtBitmapDecoder());
        decoders.put(makeKey(0, "net"), new NetworkBitmapDecoder());
        decoders.put(makeKey(0, "drawabld"), new DrawableBitmapDecoder());
        decoders.put(makeKey(3, "file"), new ContentBitmapDecoder());
    }

    // Lookup key of the form "<type>-<scheme>".
    private static String makeKey(int resourceType, String scheme) {
        // For example, (0, "file") gives "0-file"; the table entries and the lookup both go
        // through here, so the format must stay the same for both.
        return String.format("%s-%s", resourceType, scheme);
    }

    /**
     * Only OutOfMemoryError is caught and turned into null; other unchecked exceptions reach the
     * caller. A request with its own decoder skips transform.
     */
    public static Bitmap decodeSafely(Context appContext, ImageRequest request) {
        Bitmap result = null;
        try {

            if (request.decoder != null) {
                result = request.decoder.decode(appContext, request);
            } else {
                result = decodeBySource(appContext, request);
            }

        } catch (OutOfMemoryError e) {
            // Printed whether or not debug is set.
            e.printStackTrace();
        }
        return result;
    }

    public static Bitmap decodeBySource(Context appContext, ImageRequest request) {

        // A type and scheme pair with no entry leaves result null.
        BitmapDecoder decoder = decoders.get(makeKey(request.sourceType, request.scheme));
        Bitmap result = null;
        if (decoder != null) {
            result = decoder.decode(appContext, request);
        }

        if (result != null) {
            result = transform(result, request);
        }

        return result;
    }

    public static Bitmap transform(Bitmap bitmap, ImageRequest request) {

        // Rotation runs first, so scaling sees the upright dimensions.
        return scaleBitmap(rotateBitmap(bitmap, request), request);
    }

    /**
     * Takes the larger of an area-based factor and a short-side factor. For a 4000x3000 source and
     * a 400x300 target: dynamicSize = ceil(sqrt(12000000/120000)) = 10; shortSide = 300 and
     * staticSize = min(13, 10) = 10; so the result is 10.
     */
    public int computeSampleSize(BitmapFactory.Options bitmapOptions, int targetWidth, int targetHeight) {
        double w = bitmapOptions.outWidth;
        double h = bitmapOptions.outHeight;
        int shortSide = Math.min(targetHeight, targetWidth);
        int dynamicSize = (int) Math.ceil(Math.sqrt(w * h / (targetWidth * targetHeight)));
        int staticSize = (int) Math.min(Math.floor(w / shortSide), Math.floor(h / shortSide));
        return Math.max(dynamicSize, staticSize);
    }

    public int computeSampleSizeFor(BitmapFactory.Options opts, ImageRequest request) {
        int width = request.width;
        int height = request.height;

        // A width or height of -1 means the image is decoded at full size.
        if (width == -1 || height == -1) return 1;
        int sampleSize = 1;
        int sampleSizeFinal = 1;

        // At 90 or 270 degrees the target is swapped, because the source is decoded before
        // rotation and its width will become the height.
        if (request.rotation % 180 == 0) {
            sampleSize = computeSampleSize(opts, width, height);
        } else {
            sampleSize = computeSampleSize(opts, height, width);
        }

        // Up to 8 round up to a power of two, above that to a multiple of 8.
        if (sampleSize <= 8) {
            while (sampleSizeFinal < sampleSize) {
                sampleSizeFinal <<= 1;
            }
        } else {
            // For example, 3 becomes 4, 8 stays 8, and 10 becomes (10+7)/8*8 = 16.
            sampleSizeFinal = (sampleSize + 7) / 8 * 8;
        }
        return sampleSizeFinal;
    }

    protected void configureOptions(BitmapFactory.Options opts, ImageRequest request) {
        // Reads outWidth and outHeight, so this must follow a bounds-only decode. Clearing
        // inJustDecodeBounds makes the next decode allocate pixels.
        opts.inSampleSize = computeSampleSizeFor(opts, request);
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
        opts.inPreferredConfig = request.config;
        opts.inMutable = false;
    }

    public static final Bitmap scaleBitmap(Bitmap src, ImageRequest request) {

        if (src == null) return null;
        // A non-positive target or keepOriginalSize returns the same bitmap, unscaled and not
        // recycled.
        if (request.width <= 0 || request.height <= 0 || request.keepOriginalSize) return src;

        float sourceWidth = src.getWidth();
        float sourceHeight = src.getHeight();

        if (sourceWidth <= 0 || sourceHeight <= 0) return src;

        Bitmap result = null;
        Matrix matrix = new Matrix();

        int targetW, targetH;
        if (request.keepOriginalSize) {
            if (request.rotation % 180 != 0) {
                targetW = (int) sourceHeight;
                targetH = (int) sourceWidth;
            } else {
                targetW = (int) sourceWidth;
                targetH = (int) sourceHeight;
            }
        } else {
            targetW = request.width;
            targetH = request.height;
        }

        result = Bitmap.createBitmap(targetW, targetH, request.config);

        float scaleW, scaleH;
        float deltaX = 0, deltaY = 0;

        // Scales so that the source covers the whole target, then centres it and crops the
        // overflow. For a 200x100 source and a 100x100 target, 100*200 > 100*100, so the scale is
        // 1 and deltaX = (100-200)*0.5 = -50: the middle 100 columns remain.
        if (targetH * sourceWidth > targetW * sourceHeight) {
            scaleW = scaleH = targetH / sourceHeight;
            deltaX = (targetW - sourceWidth * scaleW) * 0.5f;
        } else {
            scaleW = scaleH = targetW / sourceWidth;
            deltaY = (targetH - sourceHeight * scaleH) * 0.5f;
        }

        matrix.postScale(scaleW, scaleH);

        matrix.postTranslate((int) (deltaX + 0.5f), (int) (deltaY + 0.5f));

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(src, matrix, paint);

        if (src != result) {
            // The source is recycled once it has been drawn into the new bitmap.
            src.recycle();
        }

        if (debug)
            Log.i("scaleAndRotateBitmap", "resultW:" + result.getWidth() + "resultH:" + result.getHeight());

        return result;
    }

    public static final Bitmap rotateBitmap(Bitmap source, ImageRequest request) {

        // Normalized on the caller's request itself, so later code sees the reduced angle.
        request.rotation = request.rotation % 360;

        // A zero angle returns the same instance, with no copy and no recycle.
        if (source == null || request.rotation == 0) return source;

        Bitmap result;

        if (request.rotation % 180 != 0) {
            result = Bitmap.createBitmap(source.getHeight(), source.getWidth(), request.config);
        } else {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), request.config);
        }

        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        // Rotating about the centre leaves the image off the origin of the new bitmap. The
        // translate parts f[2] and f[5] are read so the shift below can bring its top-left corner
        // back to (0,0).
        matrix.setRotate(request.rotation, source.getWidth() / 2, source.getHeight() / 2);

        float[] f = new float[9];
        matrix.getValues(f);

        if (request.rotation == 90) {
            // For a 200x100 source at 90 degrees, the rotation about (100,50) gives f[2]=150 and
            // f[5]=-50. Shifting by (100-150, 50) maps x to 100-y and y to x, which fills the
            // 100x200 result.
            matrix.postTranslate(source.getHeight() - f[2], -f[5]);
        } else if (request.rotation == 270) {
            matrix.postTranslate(-f[2], source.getWidth() - f[5]);
        } else if (request.rotation == 180) {
            matrix.postTranslate(source.getWidth() - f[2], source.getHeight() - f[5]);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(source, matrix, paint);

        if (result != source) {
            source.recycle();
        }
        return result;
    }

    public abstract Bitmap decode(Context appContext, ImageRequest request);

    /**
     * Converts the EXIF orientation to degrees. Flips, a missing tag (-1) and unreadable files all
     * give 0.
     */
    public int readExifRotation(String filePath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }

        return degree;
    }
}
