/*
 * Loads a Uri image in three passes over the content resolver: a bounds-only decode to choose the
 * sample size, a sampled decode, and an EXIF read for the rotation. The bitmap is then turned
 * upright and, if still larger than the box, fitted with BitmapScaler. Any IO or runtime failure
 * is logged and gives null.
 */
package app.aicut.core.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from a Uri at a reduced size.
 */
public class BitmapLoader {

    /**
     * Decodes the image with the largest power-of-two sample size that keeps it at least
     * width x height, turns it upright by its EXIF orientation and scales it down (keeping the
     * aspect ratio) to fit inside width x height. Smaller images are not enlarged. Returns null
     * when the image cannot be read or decoded.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; each
            // pass opens a fresh stream.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            // Doubles while one more halving still keeps both sides at least the target. Example:
            // 4000x3000 into 1000x1000 passes at sample 1 (2000x1500 >= 1000x1000), then fails at
            // 2 (1000x750), so the sample is 2.
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // Unsupported or corrupt data decodes to null and returns before any EXIF work.
            if (bitmap == null) {
                return null;
            }
            int rotation = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are mapped; every other orientation value gives
                // 0.
                rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (IOException e) {
                // No readable EXIF data: keep the image as decoded.
            }
            // Rotating before fitting applies the box to the upright width and height.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Sampling can leave the image up to twice the box. This step brings it inside, e.g.
            // 2000x1500 into 1000x1000 gives 1000x750.
            if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
                bitmap = BitmapScaler.scaleBitmap(bitmap, width, height, BitmapScaler.ScaleMode.FIT);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.e("KM", "Cannot load " + uri, e);
            return null;
        }
    }
}
