/*
 * Adds no behaviour to ImageSticker: the text arrives as a prepared bitmap, so moving, hit tests
 * and drawing all run the image sticker's code.
 */
package app.cartoon.media.sticker;

import android.graphics.Bitmap;

/**
 * A sticker showing a line of text already drawn into its bitmap; it is moved, selected and drawn
 * like an ImageSticker.
 */
public class TextSticker extends ImageSticker {

    public TextSticker(Bitmap textBitmap, Bitmap deleteIcon, Bitmap flipIcon,
                       float centerX, float centerY) {
        super(textBitmap, deleteIcon, flipIcon, centerX, centerY);
    }
}
