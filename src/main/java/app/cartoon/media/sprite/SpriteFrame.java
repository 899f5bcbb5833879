package app.cartoon.media.sprite;

import android.graphics.Rect;

/**
 * One frame of a sprite sheet: its play position and the cell of the sheet it shows.
 */
public class SpriteFrame {
    public int index;
    public Rect source;

    public SpriteFrame(int index, Rect source) {
        this.index = index;
        this.source = source;
    }
}
