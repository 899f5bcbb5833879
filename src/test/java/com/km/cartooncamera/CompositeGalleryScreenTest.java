/*
 * Robolectric tests drive CompositeGalleryScreen through a gallery pick, a camera capture across
 * recreation, and a copy whose source fails part-way. Each test makes the pick intent resolvable
 * with offer, feeds the chosen image back with receiveResult, and reads the returned file path
 * with awaitPath once the screen finishes itself. The assertions pin down three things: every pick
 * is copied byte for byte into a ".RecentPicks" folder, a later screen lists those copies, and a
 * cancelled or failed pick leaves the screen open.
 */
package com.km.cartooncamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompositeGalleryScreenTest {

    /** FileProvider and Glide keep the first test's folders and context; every test gets new ones. */
    @Before
    public void clearStaticCaches() throws Exception {
        // Dropping the Glide singleton makes the next Glide.get build again from the current
        // test's application context.
        Glide.tearDown();
        // The cache is a private static field reached by name through reflection; if the library
        // renames it, getDeclaredField throws and every test fails here in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static CompositeGalleryScreen open(String type) {
        return start(type).get();
    }

    /**
     * Returns the controller rather than the activity, so a test can later recreate the same
     * screen.
     */
    private static ActivityController<CompositeGalleryScreen> start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompositeGalleryScreen.class);
        return Robolectric.buildActivity(CompositeGalleryScreen.class, intent.putExtra("extra_feature_type", type)).setup();
    }

    /**
     * Registers an activity for pkg with one filter for action and the given MIME types, so the
     * screen's intent finds a handler; with no types, as for the camera, the filter matches
     * intents that carry no data type.
     */
    private static void offer(String action, String pkg, String... type) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit starts and default-only resolution match only filters that carry
        // CATEGORY_DEFAULT, so without it the registered activity would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String t : type) {
            filter.addDataType(t);
        }
        pm.addIntentFilterForActivity(app, filter);
    }

    /**
     * Waits for the screen to finish itself, requires RESULT_OK and returns the "imagePath" extra;
     * a screen that never finishes makes the wait's assertion fail.
     */
    private static String awaitPath(Activity activity) throws InterruptedException {
        Helpers.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("imagePath");
    }

    /**
     * Waits until the image view has a drawable, renders the view into a bitmap of its own size
     * and returns the middle pixel, so the view must already have a non-zero size from layout.
     */
    private static int centre(View view) throws InterruptedException {
        Helpers.waitFor(() -> ((ImageView) view).getDrawable() != null);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void galleryPickIsCopiedIntoRecentPicksAndReturnedThenListedNextTime() throws Exception {
        offer(Intent.ACTION_GET_CONTENT, "org.example.gallery", "image/*");
        CompositeGalleryScreen screen = open("1");
        // Feature type "1" must show this centre colour; type "0" below shows a different one, so
        // the preview depends on the extra.
        assertEquals(0xfff2b33d, centre(screen.findViewById(R.id.image_preview)));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_recent_layout).getVisibility());

        screen.findViewById(R.id.layout_gallery_view).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A 40 x 30 solid red JPEG; its bytes are read before the result is delivered so the copy
        // can be compared byte for byte, which fails if the screen re-encodes the image.
        File photo = Helpers.image(File.createTempFile("pick", ".jpg"), 40, 30, Color.RED, 0);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File copy = new File(awaitPath(screen));
        assertEquals(".RecentPicks", copy.getParentFile().getName());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // A second screen in the same application storage must find the copy made by the first and
        // show the recent row.
        CompositeGalleryScreen again = open("0");
        assertEquals(0xffc98b6b, centre(again.findViewById(R.id.image_preview)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_recent_layout).getVisibility());
        RecyclerView recent = again.findViewById(R.id.rv_recent_photos);
        // The list creates no child views until it is measured and laid out, so a fixed 1000 x 200
        // pass creates the row that getChildAt(0) needs.
        recent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recent.layout(0, 0, 1000, 200);
        assertEquals(1, recent.getAdapter().getItemCount());
        recent.getChildAt(0).performClick();
        // Tapping a recent pick returns its stored path directly, with no new copy.
        assertEquals(copy.getAbsolutePath(), awaitPath(again));
    }

    @Test
    public void cameraPickSurvivesRecreationAndIsCopiedAndCancelledPickKeepsScreenOpen() throws Exception {
        ActivityController<CompositeGalleryScreen> controller = start("2");
        CompositeGalleryScreen screen = controller.get();
        // No camera app is registered yet, so the click must start nothing.
        screen.onCameraClick(null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        offer(MediaStore.ACTION_IMAGE_CAPTURE, "org.example.camera");
        screen.onCameraClick(null);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera request uses code 400, and its EXTRA_OUTPUT Uri is where the screen expects
        // the photo to be written.
        assertEquals(400, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The system may recreate the screen while the camera app is in front.
        screen = controller.recreate().get();
        // The photo is registered on the recreated screen's resolver at the Uri handed out before
        // recreation, so the copy only succeeds if that Uri survived the recreation.
        byte[] bytes = Files.readAllBytes(Helpers.image(File.createTempFile("camera", ".jpg"), 40, 30, Color.BLUE, 0).toPath());
        shadowOf(screen.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(bytes));
        // A cancelled result must not finish the screen; idling the main looper first runs
        // anything the result posted.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // The OK result carries no data intent, so the screen must read the photo from the output
        // Uri it kept.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        File copy = new File(awaitPath(screen));
        assertEquals(".RecentPicks", copy.getParentFile().getName());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void failedCopyKeepsScreenOpenAndIsCopiedAgainOnTheNextPick() throws Exception {
        offer(Intent.ACTION_GET_CONTENT, "org.example.gallery", "image/*");
        CompositeGalleryScreen screen = open("1");
        Uri picked = Uri.parse("content://org.example.gallery/photo/7");
        byte[] bytes = Files.readAllBytes(Helpers.image(File.createTempFile("pick", ".jpg"), 40, 30, Color.RED, 0).toPath());
        // The source breaks after its first 100 bytes, as a photo still downloading can.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new InputStream() {
            // Counts the bytes handed out so far; the stream throws once 100 have been read.
            int read;

            @Override
            public int read() throws IOException {
                if (read == 100) {
                    throw new IOException("source lost");
                }
                // Masking with 0xff returns the byte as 0 to 255, as InputStream.read requires; a
                // negative byte would otherwise look like -1, the end-of-stream marker.
                return bytes[read++] & 0xff;
            }
        });
        screen.findViewById(R.id.layout_gallery_view).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The screen shows a dialog while copying; once it is no longer showing, the failed copy
        // has ended and the screen must still be open.
        Helpers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        // A fresh full stream for the same Uri; the final byte comparison fails if the second pick
        // reuses anything from the broken first copy, such as its first 100 bytes.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        screen.findViewById(R.id.layout_gallery_view).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(bytes, Files.readAllBytes(new File(awaitPath(screen)).toPath()));
    }
}
