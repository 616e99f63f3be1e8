/*
 * Blurs a bitmap by running a sliding-window box average over its ARGB pixels, first along rows
 * and then along columns, three times. blur chooses the target bitmap and the box radius; boxBlur
 * does one directional pass.
 */
package com.prisario.music.blur;

import android.graphics.Bitmap;

/**
 * A fast blur: three passes of a box blur across and down, which come close to a Gaussian blur.
 */
public class ImageBlur {

    /**
     * Blurs the bitmap; radius is in pixels (80 on a 154x192 image leaves only soft colour).
     * With canReuseInBitmap a mutable ARGB_8888 source is blurred in place and returned, otherwise
     * the result is a new bitmap and the source stays as it was.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && source.isMutable() && source.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = source;
        } else {
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            // A radius below 1 returns the chosen bitmap unchanged, and that bitmap is a copy
            // unless reuse applied.
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Three box passes of radius r spread like a Gaussian of sigma r.
        int box = Math.max(1, radius * 2 / 5);
        // Radius 80 gives a box of 32, while radii 1 and 2 round down to 0 and are raised to 1.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, box, 1, w);
            // The row pass writes temp and the column pass writes back into pixels, so the result
            // is in pixels after every pair; for columns the length is h, the neighbour step is w
            // and each new column starts 1 further along.
            boxBlur(temp, pixels, h, w, box, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its r neighbours on both sides along lines of the given length
     * (step between neighbours), the edge pixel standing in for those outside.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int window = r * 2 + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[start + Math.min(last, Math.max(0, i)) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | blue / window;
                // Example with r 1 on blue values 0, 3, 6: the start sum is 0+0+3, giving 1;
                // adding index 2 and dropping index 0 makes 9, giving 3; adding index 2 again and
                // dropping index 0 makes 15, giving 5.
                int add = in[start + Math.min(last, i + r + 1) * step];
                int remove = in[start + Math.max(0, i - r) * step];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                blue += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
