/*
 * Turns a file path into a bitmap bounded by the display's pixel size; ImageUtils does the
 * sampling and orientation.
 */
package app.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import app.imageutil.ImageUtils;

import java.io.FileNotFoundException;

public class BitmapDecoder {

    /**
     * Decodes the image file at path sampled down to about the screen size and turned upright,
     * as ImageUtils.loadScaledBitmap does for the screen's width and height.
     */
    public static Bitmap decode(Context context, String path) throws FileNotFoundException {
        // The metrics follow the current orientation, so in landscape the width and height bounds
        // swap.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return ImageUtils.loadScaledBitmap(path, metrics.widthPixels, metrics.heightPixels);
    }
}
