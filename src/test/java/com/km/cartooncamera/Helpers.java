/*
 * Shared test utilities: a polling wait that also runs the Robolectric main looper, and writers
 * that put a bitmap or a generated image on disk.
 */
package com.km.cartooncamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The wait and the image writer the tests share. */
public final class Helpers {

    /** Sleeps and runs the main looper until done holds (about 10 s at most), then asserts it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 0);
    }

    /** As waitFor, but each round sleeps stepMs (at least 20) and moves the looper clock on by stepMs. */
    public static void waitFor(BooleanSupplier done, long stepMs) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that is already true returns
        // at once; 500 rounds of at least 20 ms give the ten-second limit.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(Math.max(stepMs, 20));
            // With a step of 0, idleFor runs only tasks already due and leaves the clock where it
            // is; the real sleep gives background threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        // Re-evaluates once more, so a condition that became true during the last round passes;
        // otherwise the assertion fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** Writes b to f (and its folder) as PNG if f ends in .png, else as JPEG. */
    public static File write(Bitmap b, File f) throws Exception {
        // f must have a parent path; mkdirs does nothing when the folder already exists.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 95 only affects JPEG; PNG ignores it.
            b.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** Writes a w x h image to f: transparent left of x = left, color from there. */
    public static File image(File f, int w, int h, int color, int left) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(color);
        // A new bitmap starts fully transparent, so only columns from left to w get the color;
        // left = 0 fills the whole image.
        new Canvas(b).drawRect(left, 0, w, h, p);
        return write(b, f);
    }
}
