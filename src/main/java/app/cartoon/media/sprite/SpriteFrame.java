/*
 * Holds the rectangle of the sprite sheet that one animation frame shows.
 */
package app.cartoon.media.sprite;

import android.graphics.Rect;

/**
 * One frame of a sprite sheet: the cell of the sheet it shows.
 */
public class SpriteFrame {
    public Rect source;

    public SpriteFrame(Rect source) {
        this.source = source;
    }
}
