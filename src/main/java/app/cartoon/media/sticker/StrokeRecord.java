/*
 * Keeps a finished stroke's path, brush size, colour and paint together so the stroke can be
 * redrawn later.
 */
package app.cartoon.media.sticker;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished freehand stroke: its path and the paint, brush size and colour it was drawn with.
 */
public class StrokeRecord {
    public Path path;
    public int brushSize, color;
    public Paint paint;

    /**
     * Stores references to the given path and paint, so later edits to those objects show in this
     * record.
     */
    public StrokeRecord(Path path, int brushSize, int color, Paint paint) {
        this.path = path;
        this.brushSize = brushSize;
        this.color = color;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
