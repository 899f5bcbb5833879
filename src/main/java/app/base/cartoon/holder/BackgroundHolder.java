/*
 * Holds one bitmap in a static slot shared across screens; nothing here clears it.
 */
package app.base.cartoon.holder;

import android.graphics.Bitmap;

/**
 * Hands the cropped background from the cropper to the editor, which reads it when the crop
 * screen returns.
 */
public class BackgroundHolder {
    public static Bitmap pendingBackground;
}
