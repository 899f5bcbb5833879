/*
 * Scales a bitmap with one uniform factor, the smaller of the width and height ratios, and builds
 * a filtered copy. The mode is accepted, but FIT is its only value.
 */
package app.aicut.core.imageutil;

import android.graphics.Bitmap;

/**
 * Scales bitmaps into a target box.
 */
public class BitmapScaler {

    public enum ScaleMode {
        /** Keep the aspect ratio; the result fits inside the box and touches two of its sides. */
        FIT
    }

    /**
     * Returns a new bitmap scaled by mode into width x height; the source is left as it is. With
     * FIT, 1000x500 into 500x500 gives 500x250.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height, ScaleMode mode) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        // Rounding can reach 0 for a very thin source, so each side is kept at least 1 pixel,
        // since createScaledBitmap needs positive sizes.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }
}
