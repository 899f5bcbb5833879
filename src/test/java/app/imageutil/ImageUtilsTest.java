/*
 * Tests the ImageUtils helpers on real bitmaps, using Robolectric's native graphics so that pixel
 * reads reflect actual drawing. Small builders make the inputs: rect fills one rectangle on an
 * otherwise transparent bitmap, jpeg writes a two-colour JPEG with an optional orientation segment
 * spliced in, and red classifies a pixel loosely enough to survive JPEG colour loss. The tests
 * cover scaled decoding with rotation and stream closing, borders, masks, transparent-edge
 * cropping, the camera folder choice and several small calls on an Activity.
 */
package app.imageutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    /**
     * Pixels outside l, t, r, b stay fully transparent, which the mask and crop tests rely on.
     */
    static Bitmap rect(int w, int h, int color, int l, int t, int r, int b) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(color);
        new Canvas(bmp).drawRect(l, t, r, b, p);
        return bmp;
    }

    /** 400x300 JPEG, left half red, right half blue, with an EXIF orientation segment unless 0. */
    static String jpeg(int orientation) throws Exception {
        Bitmap bmp = rect(400, 300, Color.RED, 0, 0, 200, 300);
        new Canvas(bmp).drawRect(200, 0, 400, 300, paint(Color.BLUE));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        byte[] jpg = out.toByteArray();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exif" + orientation + ".jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The first two bytes are the JPEG start marker, so the extra segment goes directly
            // after it and the rest of the compressed data follows unchanged.
            o.write(jpg, 0, 2);
            if (orientation != 0) {
                o.write(new byte[]{(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                        0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0});
            }
            o.write(jpg, 2, jpg.length - 2);
        }
        return f.getPath();
    }

    static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    static boolean red(int c) {
        // Thresholds are used instead of equality because JPEG compression shifts the exact
        // colours.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    @Test
    public void loadScaledBitmapSamplesAndRotates() throws Exception {
        // A 400x300 image asked for at 200x100 comes back as 200x150, keeping the aspect ratio.
        Bitmap plain = ImageUtils.loadScaledBitmap(jpeg(0), 200, 100);
        assertEquals(200, plain.getWidth());
        assertEquals(150, plain.getHeight());
        // For a 1000x151 request the full 400 width comes back: halving would give only 150 rows,
        // fewer than the 151 asked for, and nothing is scaled up.
        assertEquals(400, ImageUtils.loadScaledBitmap(jpeg(0), 1000, 151).getWidth());
        // Orientation 6 yields an upright 300x400 image, sampled to 150x200 for a 100x200 request,
        // with the originally red left half now on top.
        Bitmap r90 = ImageUtils.loadScaledBitmap(jpeg(6), 100, 200);
        assertEquals(150, r90.getWidth());
        assertEquals(200, r90.getHeight());
        assertTrue(red(r90.getPixel(75, 20)) && !red(r90.getPixel(75, 180)));
        // Both file streams of a call are closed: repeated loads leave no descriptor on the file.
        File file = new File(jpeg(0));
        for (int i = 0; i < 20; i++) {
            ImageUtils.loadScaledBitmap(file.getPath(), 200, 100);
        }
        int open = 0;
        // /proc/self/fd lists this process's open descriptors as links; resolving each one and
        // comparing it with the file counts any that were left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalFile().equals(file.getCanonicalFile()) ? 1 : 0;
        }
        assertEquals(0, open);
    }

    @Test
    public void addBorderFramesAndRecycles() {
        Bitmap src = rect(100, 80, Color.GREEN, 0, 0, 100, 80);
        // A 10-pixel black frame on every side turns 100x80 into 120x100, and addBorder recycles
        // its input, so callers must not use src afterwards.
        Bitmap out = ImageUtils.addBorder(src, 10, Color.BLACK);
        assertEquals(120, out.getWidth());
        assertEquals(100, out.getHeight());
        assertEquals(Color.BLACK, out.getPixel(0, 0));
        assertEquals(Color.GREEN, out.getPixel(10, 10));
        assertEquals(Color.BLACK, out.getPixel(119, 99));
        assertTrue(src.isRecycled());
    }

    @Test
    public void applyMaskKeepsTargetWhereMaskIsOpaque() {
        Bitmap target = rect(60, 60, Color.GREEN, 0, 0, 60, 60);
        // The mask is opaque only for x >= 30, so the target survives on the right and becomes
        // transparent on the left.
        Bitmap mask = rect(60, 60, Color.RED, 30, 0, 60, 60);
        assertFalse(ImageUtils.isFullyTransparent(mask));
        Bitmap out = ImageUtils.applyMask(target, mask, 60, 60);
        assertEquals(0, Color.alpha(out.getPixel(10, 30)));
        assertEquals(Color.GREEN, out.getPixel(45, 30));
        // applyMask recycles both of its inputs.
        assertTrue(target.isRecycled() && mask.isRecycled());
        assertTrue(ImageUtils.isFullyTransparent(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cropTransparentCutsToVisibleBounds() {
        // Red covers x 10..19 and y 5..29, so the crop is 10x25 and its top-left pixel is red.
        Bitmap out = ImageUtils.cropTransparent(rect(50, 40, Color.RED, 10, 5, 20, 30));
        assertEquals(10, out.getWidth());
        assertEquals(25, out.getHeight());
        assertEquals(Color.RED, out.getPixel(0, 0));
        // A single pixel in the last column and row still crops to 1x1, which shows that the right
        // and bottom bounds are inclusive.
        Bitmap corner = ImageUtils.cropTransparent(rect(50, 40, Color.RED, 49, 39, 50, 40));
        assertEquals(1, corner.getWidth());
        assertEquals(1, corner.getHeight());
        Bitmap empty = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap comes back as the same object instead of a cropped copy.
        assertSame(empty, ImageUtils.cropTransparent(empty));
    }

    @Test
    public void cameraFolderChoice() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // With DCIM still empty, the Pictures directory is returned.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ImageUtils.getCameraFolder(RuntimeEnvironment.getApplication()));
        // Facebook and .thumbnails hold more files than Most but are skipped, and Most with 3
        // files beats Few with 2.
        for (String[] d : new String[][]{{"Few", "2"}, {"Facebook", "5"}, {".thumbnails", "5"}, {"Most", "3"}}) {
            File dir = new File(dcim, d[0]);
            dir.mkdirs();
            for (int i = 0; i < Integer.parseInt(d[1]); i++) {
                new File(dir, i + ".jpg").createNewFile();
            }
        }
        // A loose file directly inside DCIM does not count as a folder.
        new File(dcim, "loose.jpg").createNewFile();
        File chosen = ImageUtils.getCameraFolder(RuntimeEnvironment.getApplication());
        assertEquals("Most", chosen.getName());
        // An empty Camera folder is chosen over all the others.
        new File(dcim, "Camera").mkdirs();
        assertEquals(new File(dcim, "Camera"), ImageUtils.getCameraFolder(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void smallCallsGiveDocumentedResults() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // When nothing has been saved yet, the read returns an empty string.
        assertEquals("", ImageUtils.readSavedText(activity));
        ImageUtils.saveText(activity, "ab\ncd");
        // Line breaks are dropped on reading, and a later save replaces the earlier text.
        assertEquals("abcd", ImageUtils.readSavedText(activity));
        ImageUtils.saveText(activity, "7");
        assertEquals("7", ImageUtils.readSavedText(activity));
        assertTrue(ImageUtils.isPackageInstalled(activity, activity.getPackageName()));
        assertFalse(ImageUtils.isPackageInstalled(activity, "no.such.app"));
        ImageUtils.openAppSettings(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bitmap glow = ImageUtils.addGlow(rect(20, 20, Color.GREEN, 0, 0, 20, 20));
        // A 20x20 input comes back 16 pixels wider, and the pixel at (10, 10) reads opaque
        // magenta, not the source green.
        assertEquals(36, glow.getWidth());
        assertEquals(0xFFFF00FF, glow.getPixel(10, 10));
    }
}
