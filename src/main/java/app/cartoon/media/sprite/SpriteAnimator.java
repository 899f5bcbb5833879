/*
 * load reads one sheet into memory and cuts it into SpriteFrame source rectangles. Each draw picks
 * the cell from the uptime elapsed since load, so playback needs no timer and callers only redraw.
 * release frees the sheet and frames, and load calls it first, so a reload never keeps the old
 * sheet. All fields are public and shared with callers.
 */
package app.cartoon.media.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import app.cartoon.media.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a sprite sheet: a grid of equal cells read row by row, one cell every FRAME_MS, each
 * stretched over the whole view.
 */
public class SpriteAnimator {
    /**
     * 100 ms per cell plays 10 cells a second.
     */
    public static final int FRAME_MS = 100;
    public Bitmap sheet;
    public List<SpriteFrame> frames = new ArrayList<>();
    public Rect target = new Rect();
    public boolean reverse, loop;
    public long startTime;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Decodes the downloaded copy (FileDownloader.getTempFile) of the sheet at the URL path,
     * down-sampled while a cell stays at least width x height, and cuts it into the cells 0 to
     * lastFrame of its rows x columns grid. reverse plays them last to first; loop
     * restarts after the last one, otherwise it stays on it. A sheet that cannot be read is
     * logged and leaves no frames, so draw shows nothing.
     */
    public void load(Context context, String path, int width, int height, int rows, int columns,
                     int lastFrame, boolean reverse, boolean loop) {
        // Frees the previous sheet before the next one is decoded.
        release();
        String file = FileDownloader.getTempFile(context, path).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = 1;
        // A target of zero or less skips sampling. Example: a 2048x2048 sheet of 4x4 cells into
        // 128x128 has 512-pixel cells, so samples 2 and 4 pass and 8 fails, giving 4.
        while (width > 0 && height > 0
                && options.outWidth / columns / (options.inSampleSize * 2) >= width
                && options.outHeight / rows / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        sheet = BitmapFactory.decodeFile(file, options);
        if (sheet == null) {
            Log.e("KM", "Sprite sheet not readable: " + file);
            return;
        }
        // Cell sizes come from the sampled sheet actually in memory; integer division drops
        // leftover pixels at the right and bottom.
        int cellWidth = sheet.getWidth() / columns, cellHeight = sheet.getHeight() / rows;
        // lastFrame is capped at the last cell, and a negative lastFrame leaves no frames.
        for (int i = 0; i <= Math.min(lastFrame, columns * rows - 1); i++) {
            // Row-major order: cell 5 of a 4-column grid is column 1, row 1.
            int left = i % columns * cellWidth, top = i / columns * cellHeight;
            frames.add(new SpriteFrame(new Rect(left, top, left + cellWidth, top + cellHeight)));
        }
        target.set(0, 0, width, height);
        this.reverse = reverse;
        this.loop = loop;
        // Playback time starts when load ends.
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Draws the frame due at the current time.
     */
    public void draw(Canvas canvas) {
        int size = frames.size();
        // With no frames (nothing loaded, or a failed load) the sheet is never touched; a recycled
        // sheet also draws nothing.
        if (size == 0 || sheet.isRecycled()) {
            return;
        }
        int n = (int) ((SystemClock.uptimeMillis() - startTime) / FRAME_MS);
        // Example: 10 frames and 1250 ms give n = 12. Looping shows frame 2, otherwise frame 9;
        // reverse then maps n to size - 1 - n.
        n = loop ? n % size : Math.min(n, size - 1);
        canvas.drawBitmap(sheet, frames.get(reverse ? size - 1 - n : n).source, target, paint);
    }

    public List<SpriteFrame> getFrames() {
        return frames;
    }

    /**
     * Recycles the sheet and drops the frames.
     */
    public void release() {
        // Recycling frees the pixel memory at once; the sheet is then dropped and draw shows
        // nothing until the next load.
        if (sheet != null && !sheet.isRecycled()) {
            sheet.recycle();
        }
        sheet = null;
        frames.clear();
    }
}
