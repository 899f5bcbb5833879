/*
 * Exercises the cropping screen and its result screen. open starts the activity with a fresh
 * 300x200 photo as data plus any extras. done presses the toolbar's done action, checks for
 * RESULT_OK and returns the crop. The crop fragment keeps that bitmap in a static field and hands
 * it to BackgroundHolder, and the result screen reads the same field. Tests cover free and 1:1
 * ratios with a flip, fixed aspect extras, a 16:9 oval crop resized by touch and rotated,
 * switching oval to rectangle, and the result screen's URI and empty cases.
 */
package com.km.cartooncamera.cropperlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.km.cartooncamera.Helpers;
import com.km.cartooncamera.R;
import com.km.cartooncamera.cropperlibrary.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.base.cartoon.holder.BackgroundHolder;
import app.shared.cartoon.cropper.CropImageFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropperLibMainActivityTest {

    /** A 300x200 blue PNG with a red top-left quadrant. */
    private static Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 150, 100, red);
        return Uri.fromFile(Helpers.write(bitmap, File.createTempFile("crop", ".png")));
    }

    private static CropperLibMainActivity open(Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivity.class).putExtras(extras);
        return Robolectric.buildActivity(CropperLibMainActivity.class, intent.setData(photo())).setup().get();
    }

    private static CropImageView view(Activity activity) {
        return activity.findViewById(R.id.cropImageView);
    }

    /**
     * Idles the main looper first so the crop view has measured and placed its crop rectangle
     * before done is pressed.
     */
    private static Bitmap done(CropperLibMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(CropImageFragment.cachedBitmap, BackgroundHolder.pendingBackground);
        return CropImageFragment.cachedBitmap;
    }

    @Test
    public void ratioAndFlipThenDoneHandsCropToResultScreen() throws Exception {
        CropperLibMainActivity activity = open(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_ratio).getVisibility());
        // 1:1 then free size leaves a rectangle 240 wide, and 1:1 again gives a 160 square. The
        // numbers are four fifths of the image's 300 width and 200 height.
        activity.findViewById(R.id.textview_onebyone).performClick();
        activity.findViewById(R.id.textview_free_size).performClick();
        assertEquals(240f, view(activity).cropRect.width(), 0.5f);
        activity.findViewById(R.id.textview_onebyone).performClick();
        assertEquals(160f, view(activity).cropRect.width(), 0.5f);
        assertEquals(160f, view(activity).cropRect.height(), 0.5f);
        // After the horizontal flip the red quadrant lies on the image's right half. The crop's
        // left edge therefore reads blue and its right edge red, which fails if the flip was
        // skipped.
        activity.onClickHorizontalFlip(null);
        Bitmap crop = done(activity);
        assertEquals(160, crop.getWidth());
        assertEquals(Color.BLUE, crop.getPixel(0, 0));
        assertEquals(Color.RED, crop.getPixel(159, 0));

        // Built with no extras, the result screen shows the bitmap left in
        // CropImageFragment.cachedBitmap; clicking it clears that field and finishes.
        CropResultActivity result = Robolectric.buildActivity(CropResultActivity.class).setup().get();
        assertSame(crop, ((BitmapDrawable) ((ImageView) result.findViewById(R.id.resultImageView)).getDrawable()).getBitmap());
        result.findViewById(R.id.resultImageView).performClick();
        assertNull(CropImageFragment.cachedBitmap);
        assertTrue(result.isFinishing());
        // The screen still draws while it leaves.
        View shown = result.findViewById(R.id.resultImageView);
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void fixedRatioHoldsWhileResizingAndOvalLeavesCornersTransparent() throws Exception {
        // A 256:256 aspect extra fixes the ratio to square, and the ratio chooser is hidden
        // because the ratio cannot change.
        CropperLibMainActivity editor = open(new Intent().putExtra("ASPECT_WIDTH", 256).putExtra("ASPECT_HEIGHT", 256));
        assertEquals(View.GONE, editor.findViewById(R.id.layout_ratio).getVisibility());
        assertEquals(view(editor).cropRect.width(), view(editor).cropRect.height(), 0.5f);

        CropperLibMainActivity wide = open(new Intent().putExtra("extra_cropper_ratio", "16:9").putExtra("extra_cropper_oval", true));
        CropImageView crop = view(wide);
        assertEquals(16 / 9f, crop.cropRect.width() / crop.cropRect.height(), 0.01f);
        // s is the fit-centre scale from image to view pixels, and x0, y0 are the letterbox
        // offsets. Together they map the crop's bottom-right corner to the touch point where the
        // drag starts. Dragging it 30 image pixels left must shrink the crop while holding 16:9.
        float s = Math.min(crop.getWidth() / 300f, crop.getHeight() / 200f);
        float x0 = (crop.getWidth() - 300 * s) / 2, y0 = (crop.getHeight() - 200 * s) / 2;
        drag(crop, x0 + crop.cropRect.right * s, y0 + crop.cropRect.bottom * s, -30 * s, 0);
        assertEquals(16 / 9f, crop.cropRect.width() / crop.cropRect.height(), 0.01f);
        assertTrue(crop.cropRect.width() < 230);
        // Rotating swaps the bitmap's sides, from 300x200 to 200x300.
        wide.onClickRotate(null);
        assertEquals(200, crop.bitmap.getWidth());
        assertEquals(300, crop.bitmap.getHeight());
        // With the oval shape, the result's corners are fully transparent and its centre fully
        // opaque.
        Bitmap oval = done(wide);
        assertEquals(0, Color.alpha(oval.getPixel(0, 0)));
        assertEquals(0, Color.alpha(oval.getPixel(oval.getWidth() - 1, oval.getHeight() - 1)));
        assertEquals(255, Color.alpha(oval.getPixel(oval.getWidth() / 2, oval.getHeight() / 2)));

        // The oval is turned on by the extra and then switched to rectangle, so the corner pixel
        // must come out opaque.
        CropperLibMainActivity rect = open(new Intent().putExtra("extra_cropper_oval", true));
        rect.onClickShapeRectangle(null);
        assertEquals(255, Color.alpha(done(rect).getPixel(0, 0)));
    }

    /**
     * Sends down, one move and up at times t, t+50 and t+60, so the view receives one complete
     * single-pointer gesture.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void resultScreenShowsUriOrToastsWhenItHasNeither() throws Exception {
        // Clearing the static bitmap first means only the URI extra can supply the image. The
        // second screen has neither, so it shows the no-image toast.
        CropImageFragment.cachedBitmap = null;
        Intent withUri = new Intent(RuntimeEnvironment.getApplication(), CropResultActivity.class)
                .putExtra("URI", Uri.parse("android.resource://com.km.cartooncamera/drawable/preview_cartoon"));
        CropResultActivity shown = Robolectric.buildActivity(CropResultActivity.class, withUri).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.resultImageView)).getDrawable());
        assertNull(ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(CropResultActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_image_is_set_to_show), ShadowToast.getTextOfLatestToast());
    }
}
