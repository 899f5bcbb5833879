/*
 * Static helpers for bitmaps and small files. They cover border, glow and mask compositing,
 * downsampled EXIF-rotated decoding, trimming transparent edges through a native routine, choosing
 * a camera folder, opening this app's settings page, and storing a short text. Several helpers
 * recycle the bitmaps passed to them: addBorder and addGlow recycle their input, and applyMask
 * recycles both inputs, so callers must not touch those bitmaps afterwards. applyMask depends on
 * addGlow turning the cutout into an opaque magenta silhouette. saveText and readSavedText share
 * the file "a.txt" in the AppStorage folder.
 */
package app.imageutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImageUtils {
    public static Bitmap addBorder(Bitmap resource, int borderSize, int color) {
        // The output is the input plus borderSize on each side; for example, 100x80 with a border
        // of 10 gives 120x100.
        Bitmap dstBmp = Bitmap.createBitmap(
                resource.getWidth() + borderSize * 2,
                resource.getHeight() + borderSize * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
        paint.setAntiAlias(true);
        // A stroke is centered on the rectangle's edge, so insetting the rectangle by half the
        // width makes the stroke cover the outer band. With border 10 the rect runs from 5 to 115
        // and the stroke paints 0–10 and 110–120.
        canvas.drawRect(
                new Rect(borderSize / 2, borderSize / 2, canvas.getWidth() - borderSize / 2,
                        canvas.getHeight() - borderSize / 2), paint);
        canvas.drawBitmap(resource, borderSize, borderSize, null);
        // The source is recycled once it has been copied into the new bitmap.
        resource.recycle();
        return dstBmp;
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // getPackageInfo throws when the package is not found. Any exception is caught, so
            // every failure reads as "not installed".
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        // Throwable is caught, not just IOException, so no failure from close reaches the caller.
        try {
            closeable.close();
        } catch (Throwable e) {
            // ignore
        }
    }

    public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight) throws FileNotFoundException {
        InputStream inputStream;
        File file = new File(path);
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        // The first pass decodes only the dimensions into outWidth and outHeight. The stream is
        // then reopened because that pass has consumed it.
        bfoOptions.inJustDecodeBounds = true;
        inputStream = new FileInputStream(file);
        BitmapFactory.decodeStream(inputStream, null, bfoOptions);
        closeQuietly(inputStream);
        // Rotation stays 0 when EXIF cannot be read. Mirrored and transposed orientations also map
        // to 0, so those images come back unrotated.
        int rotation = 0;
        try {
            // Map the EXIF orientation to a rotation in degrees
            ExifInterface exif = new ExifInterface(path);
            rotation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            rotation = rotation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 :
                    rotation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 :
                            rotation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 :
                                    0;
        } catch (IOException e) {
        }

        // reqWidth becomes the smaller of the two requested sizes; reqHeight is not used after
        // this.
        if (reqWidth >= reqHeight) {
            reqWidth = reqHeight;
        }
        // Double the sample size while both halved sides stay at least the smaller requested size
        int scale = 1;
        int w = bfoOptions.outWidth;
        int h = bfoOptions.outHeight;
        // Example: a 4000x3000 image with a smaller requested side of 1000. The first pass halves
        // it to 2000x1500 with scale 2. The next halving would make the height 750, below 1000, so
        // the loop stops and the decode uses inSampleSize 2.
        while (true) {
            if ((w / 2 < reqWidth) || (h / 2 < reqWidth)) {
                break;
            }
            w /= 2;
            h /= 2;
            scale *= 2;
        }
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inSampleSize = scale;
        inputStream = new FileInputStream(file);
        Bitmap finalBitmap = BitmapFactory.decodeStream(inputStream, null, bfo);
        closeQuietly(inputStream);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The rotated copy is filtered; for 90 and 270 degrees its width and height are
            // swapped. The unrotated decode is recycled, so only one full bitmap remains.
            Bitmap rotated = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), matrix, true);
            finalBitmap.recycle();
            finalBitmap = rotated;
        }
        return finalBitmap;
    }

    public static File getCameraFolder(Context context) {
        File dcim = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);

        // DCIM/Camera is used whenever it exists as a directory.
        File dcimCamera = new File(dcim, "Camera");

        if (dcimCamera.exists() && dcimCamera.isDirectory()) {
            return dcimCamera;
        }

        // Otherwise pick the DCIM sub folder holding the most files
        File[] files = dcim.listFiles();
        if (files != null && files.length > 0) {
            File folder = null;
            int filesCount = 0;
            for (File file : files) {
                // A folder wins only with strictly more entries than the best so far. Ties keep
                // the earlier folder, and empty folders never win because the count starts at 0.
                // ".thumbnails" and "Facebook" are skipped regardless of case.
                if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > filesCount &&
                        !file.getName().equalsIgnoreCase(".thumbnails") &&
                        !file.getName().equalsIgnoreCase("Facebook")) {
                    filesCount = file.listFiles().length;
                    folder = file;
                }
            }
            if (folder != null) {
                return folder;
            }
        }

        // Falls back to Pictures when DCIM cannot be listed or has no eligible folder with any
        // entries.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
    }

    public static void openAppSettings(Activity activity) {
        // Opens the system details page for this package; NEW_TASK lets it start as its own task.
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(appSettingsIntent);
    }

    public static Bitmap addGlow(Bitmap originalSource) {
        long start = System.currentTimeMillis();

        // The canvas is 16 pixels larger in each dimension than the source.
        Bitmap glowBitmap = Bitmap.createBitmap(originalSource.getWidth() + 16, originalSource.getHeight() + 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(glowBitmap);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        // A 1-pixel normal blur makes extractAlpha return a slightly spread alpha mask, and offset
        // receives where to draw it relative to the source's origin.
        paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));

        int[] offset = new int[2];
        Bitmap alphaOnly = originalSource.extractAlpha(paint, offset);

        if (originalSource != null && !originalSource.isRecycled()) {
            // The source is recycled right after extraction, so the caller's bitmap is no longer
            // usable.
            originalSource.recycle();
            System.gc();
        }

        Paint tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        // An alpha-only bitmap drawn with a colored paint takes that color, so the result is an
        // opaque magenta silhouette, not the source's colors. It is drawn at the reported offset,
        // not centered, so the extra space ends up mostly at the right and bottom.
        tempPaint.setColor(0xffff00ff);
        canvas.drawBitmap(alphaOnly, offset[0], offset[1], tempPaint);


        if (alphaOnly != null && !alphaOnly.isRecycled()) {
            alphaOnly.recycle();
            System.gc();
        }

        canvas.drawBitmap(glowBitmap, 0, 0, tempPaint);

        // Logs the elapsed time in milliseconds.
        Log.i("highlightImage: ", "" + (System.currentTimeMillis() - start));

        return glowBitmap;
    }

    public static boolean isFullyTransparent(Bitmap bitmap) {
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // The comparison is with exactly 0. A pixel like 0x00FF0000 has zero alpha but
                // still counts as not transparent. A zero-size bitmap returns true. Columns are
                // scanned one by one, with one getPixel call per pixel.
                if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps targetBmp pixels only where the magenta glow of cutoutBmp has alpha. Both input
     * bitmaps end up recycled.
     */
    public static Bitmap applyMask(Bitmap targetBmp, Bitmap cutoutBmp, int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // cutoutBmp is recycled inside addGlow, and the returned glow bitmap is 16 pixels larger
        // than the cutout.
        Bitmap maskGlowBmp = ImageUtils.addGlow(cutoutBmp);
        Paint mPaint = new Paint();
        // DST_IN keeps the pixels already on the canvas, scaled by the alpha of what is drawn over
        // them.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Paint mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mBackgroundPaint.setColor(0xffff00ff);
        mBackgroundPaint.setAlpha(255);
        Canvas canvas = new Canvas(mask);
        // The target is drawn first so that it is the destination the glow then masks.
        canvas.drawBitmap(targetBmp, 0, 0, null);
        canvas.drawBitmap(maskGlowBmp, 0, 0, mPaint);

        if (maskGlowBmp != null && !maskGlowBmp.isRecycled()) {
            maskGlowBmp.recycle();
            System.gc();
        }

        if (targetBmp != null && !targetBmp.isRecycled()) {
            targetBmp.recycle();
            System.gc();
        }

        return mask;
    }

    public static String readSavedText(Context context) {
        String strLine = "";
        try {
            // Reads the same "a.txt" in the AppStorage folder that saveText writes.
            File logFile = new File(AppStorage.from(context).folderPath, "a.txt");
            // A missing file returns "", while an IOException returns null, so callers can tell
            // "nothing saved" from "read failed".
            if (logFile.exists()) {
                FileInputStream fstream = new FileInputStream(logFile);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line = "";
                // readLine drops line breaks, so the lines are joined without separators: "a\nb"
                // comes back as "ab".
                while ((line = br.readLine()) != null) {
                    strLine += line;
                }

                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return strLine;
    }

    public static Bitmap cropTransparent(Bitmap sourceBitmap) {
        try {
            // Copies every ARGB pixel into an int array of width × height entries for the native
            // call.
            int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
            sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            // The returned array is read as left, right, top and bottom, in that order.
            int[] coords = AutoBgRemoverNdkClass.CropTransparentArea(pixels, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            int leftX = coords[0];
            int rightX = coords[1];
            int topY = coords[2];
            int bottomY = coords[3];

            // Example: coords {10, 90, 5, 45} give an 80x40 bitmap taken from (10, 5).
            int width = rightX - leftX;
            int height = bottomY - topY;
            if (width > 0 && height > 0) {
                return Bitmap.createBitmap(sourceBitmap, leftX, topY, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-positive width or height, or any exception, returns the source unchanged. The
        // source is never recycled here.
        return sourceBitmap;
    }

    public static void saveText(Context context, String paramString) {
        File _internalFolder = new File(AppStorage.from(context).folderPath);
        if (!_internalFolder.exists()) {
            // mkdir creates only the last folder in the path, so its parent must already exist.
            _internalFolder.mkdir();
        }
        File logFile = new File(_internalFolder, "a.txt");
        try {
            // The file is overwritten each time, so only the latest text is kept.
            FileOutputStream fstream = new FileOutputStream(logFile);
            // getBytes uses the platform default charset, which is the same one readSavedText's
            // InputStreamReader decodes with.
            fstream.write(paramString.toString().getBytes());
            fstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
