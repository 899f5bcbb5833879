/*
 * Builds the fixed picker lists of animated backgrounds, overlays and stroke paintings, plus a
 * list of user background images read from the app's backgrounds folder. Every list-building
 * method puts an empty item at index 0 and returns a new list on each call. The class also checks
 * a stored counter against a total from Prefs, reading the counter from a text file with a
 * preference fallback. It converts dp to pixels and masks bitmaps with Porter-Duff compositing.
 */
package app.cartoon.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.km.cartooncamera.R;

import app.cartoon.common.util.AppLog;
import app.cartoon.model.BackgroundItem;
import app.cartoon.model.CustomBackgroundItem;
import app.cartoon.model.OverlayItem;
import app.cartoon.model.StrokeItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EffectCatalog {
    /**
     * Public and non-final, so any caller can reassign it at runtime.
     */
    public static String baseUrl = "https://cdn3.example/cartooncamera/";

    /**
     * TypedValue multiplies dp by the display density and the cast truncates, so 10 dp at density
     * 2.625 gives 26.25 and returns 26.
     */
    public static int dpToPx(float dp, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }


    /**
     * The sprite info arrays are stored exactly as given. Only the first item is flagged empty,
     * and it carries no file name.
     */
    public static ArrayList<BackgroundItem> getAnimatedBackgrounds() {
        ArrayList<BackgroundItem> list = new ArrayList<>();

        BackgroundItem emptyItem = new BackgroundItem();
        emptyItem.setThumbResId(R.drawable.ic_animated_bg_none);
        emptyItem.setEmpty(true);
        list.add(emptyItem);

        BackgroundItem animeBg = new BackgroundItem();
        animeBg.setThumbResId(R.drawable.anime_thumb);
        animeBg.setFileName("anime_sprite.jpg");
        animeBg.setSpriteInfo(new int[]{11, 1, 10});
        list.add(animeBg);

        BackgroundItem comicBg = new BackgroundItem();
        comicBg.setThumbResId(R.drawable.comic_thumb);
        comicBg.setFileName("comic_sprite.jpg");
        comicBg.setSpriteInfo(new int[]{1, 10, 9});
        list.add(comicBg);

        BackgroundItem heartBg = new BackgroundItem();
        heartBg.setThumbResId(R.drawable.hearts_thumb);
        heartBg.setFileName("fallingheart_sprite.jpg");
        heartBg.setSpriteInfo(new int[]{1, 12, 11});
        list.add(heartBg);

        BackgroundItem rainbowBg = new BackgroundItem();
        rainbowBg.setThumbResId(R.drawable.rainbow_thumb);
        rainbowBg.setFileName("rainbow_sprite.jpg");
        rainbowBg.setSpriteInfo(new int[]{1, 20, 19});
        list.add(rainbowBg);

        return list;
    }

    /**
     * Returns true while the counter is below the total from Prefs: a stored counter of 3 with a
     * total of 5 gives true, and a counter of 5 gives false.
     */
    public static boolean isLimitReached(Context context) {
        boolean result;
        int counter;
        int t = Prefs.getCartoonTotal(context);
        try {
            String file = readStoredCounter(context);
            // A missing file yields an empty string and an I/O error yields null from
            // readStoredCounter; both fall back to the preference count.
            if (file != null && !TextUtils.isEmpty(file)) {
                // parseInt does not trim, so text such as "3 " throws NumberFormatException. That
                // takes the catch branch, which records it to Crashlytics and uses the preference
                // count instead.
                counter = Integer.parseInt(file);
            } else {
                counter = Prefs.getTotalAiCut(context);
            }
        } catch (Exception e) {
            String tag = AppLog.TAG;
            FirebaseCrashlytics.getInstance().recordException(e);
            counter = Prefs.getTotalAiCut(context);
        }
        result = counter < t;
        return result;
    }


    /**
     * Thumbnails and images are bare file names with no folder. Because the empty item sits at
     * index 0, each overlay's list position is one more than its place in this sequence.
     */
    public static ArrayList<OverlayItem> getOverlays() {
        ArrayList<OverlayItem> list = new ArrayList<>();

        OverlayItem emptyItem = new OverlayItem();
        emptyItem.setEmpty(true);
        emptyItem.setThumbResId(R.drawable.ic_overlay_none);
        list.add(emptyItem);

        OverlayItem item = new OverlayItem();
        item.setThumbPath("01-droplet-thumb.jpg");
        item.setFileName("01-droplet.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("02-rain-thumb.jpg");
        item.setFileName("02-rain.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("03-heart-thumb.jpg");
        item.setFileName("03-heart.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("05-comic-thumb.jpg");
        item.setFileName("05-comic.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("06-stars-thumb.jpg");
        item.setFileName("06-stars.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("07-stars-thumb.jpg");
        item.setFileName("07-stars.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("08-sunray-thumb.jpg");
        item.setFileName("08-sunray.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("09-bokeh-thumb.jpg");
        item.setFileName("09-bokeh.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("10-bokeh-thumb.jpg");
        item.setFileName("10-bokeh.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("11-glow-thumb.jpg");
        item.setFileName("11-glow.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("12-smoke-thumb.jpg");
        item.setFileName("12-smoke.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("13-smoke-thumb.jpg");
        item.setFileName("13-smoke.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("14-fire-thumb.jpg");
        item.setFileName("14-fire.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("15-fire-thumb.jpg");
        item.setFileName("15-fire.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("16-aurora-thumb.jpg");
        item.setFileName("16-aurora.png");
        list.add(item);

        item = new OverlayItem();
        item.setThumbPath("17-disco-thumb.jpg");
        item.setFileName("17-disco.png");
        list.add(item);

        return list;
    }

    /**
     * Entry 0 is the empty placeholder. Every entry listed in the backgrounds folder follows,
     * using the same absolute path as image and thumbnail, with no filtering by file type. A
     * missing folder or a null listing leaves only the placeholder.
     */
    public static ArrayList<CustomBackgroundItem> getCustomBackgrounds(Context context) {
        ArrayList<CustomBackgroundItem> list = new ArrayList<>();
        CustomBackgroundItem item = new CustomBackgroundItem();
        item.setThumbResId(R.drawable.ic_bg);
        item.setEmpty(true);
        list.add(item);

        File dir = new File(StoragePaths.create(context).backgroundsDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {

                // newest first
                List<File> fileList = Arrays.asList(files);
                Collections.sort(fileList, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));

                for (File f : fileList) {
                    item = new CustomBackgroundItem();
                    item.setImagePath(f.getAbsolutePath());
                    item.setBuiltIn(false);
                    item.setThumbPath(f.getAbsolutePath());
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * The mask is drawn first as the destination, scaled into src's bounds, so DST_IN keeps the
     * mask's colors where src is opaque, scaled by src's alpha. The output has src's size, and the
     * whole mask lines up with the whole of src.
     */
    public static Bitmap applyMask(Context context, Bitmap src, Bitmap mask) {
        // ARGB_8888 keeps an alpha channel, so the parts DST_IN removes stay transparent instead
        // of turning black.
        Bitmap paintingResult = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Canvas canvas = new Canvas(paintingResult);
        // A null source rect with a destination rect stretches the whole mask to src's width and
        // height, ignoring the mask's own aspect ratio.
        canvas.drawBitmap(mask, null, new Rect(0, 0, src.getWidth(), src.getHeight()), null);
        canvas.drawBitmap(src, 0, 0, paint);
        // src is recycled here, so callers must not draw or read it after this call. The mask is
        // not recycled and stays the caller's to free.
        if (src != null) {
            src.recycle();
        }
        return paintingResult;
    }

    /**
     * Each stroke name pairs with the background name of the same three-digit suffix, and neither
     * carries a file extension; the empty item at index 0 sets neither.
     */
    public static ArrayList<StrokeItem> getStrokePaintings() {
        ArrayList<StrokeItem> list = new ArrayList<>();

        StrokeItem emptyItem = new StrokeItem();
        emptyItem.setThumbResId(R.drawable.ic_stroke_painting_none);
        emptyItem.setEmpty(true);
        list.add(emptyItem);

        StrokeItem item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke1_thumb);
        item.setStrokeName("stroke_001");
        item.setBackgroundName("stroke_bg_001");
        list.add(item);


        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke2_thumb);
        item.setStrokeName("stroke_002");
        item.setBackgroundName("stroke_bg_002");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke3_thumb);
        item.setStrokeName("stroke_003");
        item.setBackgroundName("stroke_bg_003");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke4_thumb);
        item.setStrokeName("stroke_004");
        item.setBackgroundName("stroke_bg_004");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke5_thumb);
        item.setStrokeName("stroke_005");
        item.setBackgroundName("stroke_bg_005");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke6_thumb);
        item.setStrokeName("stroke_006");
        item.setBackgroundName("stroke_bg_006");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke7_thumb);
        item.setStrokeName("stroke_007");
        item.setBackgroundName("stroke_bg_007");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke8_thumb);
        item.setStrokeName("stroke_008");
        item.setBackgroundName("stroke_bg_008");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke9_thumb);
        item.setStrokeName("stroke_009");
        item.setBackgroundName("stroke_bg_009");
        list.add(item);

        item = new StrokeItem();
        item.setThumbResId(R.drawable.stroke10_thumb);
        item.setStrokeName("stroke_010");
        item.setBackgroundName("stroke_bg_010");
        list.add(item);

        return list;
    }

    /**
     * Reads a.txt in the output folder and joins its lines with the line breaks dropped, so lines
     * "4" and "2" give "42". Returns an empty string when the file is absent, and null after an
     * IOException, which is also recorded to Crashlytics. Bytes are decoded with the platform
     * default charset.
     */
    public static String readStoredCounter(Context context) {
        try {

            File file = new File(StoragePaths.create(context).outputDir, "a.txt");

            String ret = "";

            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
                String s;

                while ((s = bufferedReader.readLine()) != null) {
                    ret += s;
                }
                // Closing the outer data stream also closes the file stream it wraps.
                dataInputStream.close();
            }
            return ret;
        } catch (IOException e) {
            String tag = AppLog.TAG;
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

}
