/*
 * Drives CartoonEditingScreen as a user would against the server from StandInSetup, checking
 * cartoonify, the three background chips and saving. Each test opens the editor on a generated
 * photo and waits for StickerView's baseBitmap. It then taps a chip and a list item through pick,
 * and answers the AICutScreen request with deliverCutOut when an effect needs a cut-out. shot
 * renders the editor view to a bitmap for pixel checks. setUp clears the shared BitmapCache
 * because entries are never replaced while present, so bitmaps left by an earlier test would
 * otherwise be reused.
 */
package com.km.cartooncamera;

import static com.km.cartooncamera.Helpers.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.aicut.AICutScreen;
import com.km.cartooncamera.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.cartoon.common.util.ObjectStore;
import app.cartoon.media.BitmapCache;
import app.cartoon.media.EffectCatalog;
import app.cartoon.media.FileDownloader;
import app.cartoon.media.Prefs;
import app.cartoon.media.StoragePaths;
import app.cartoon.model.CreationItem;
import app.imageutil.ImageUtils;

/** Cartoonify, animated background, overlay frame, stroke painting, save image: the editor as a user drives it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CartoonEditingScreenTest {
    /**
     * Set by open; each call replaces the previous activity and canvas.
     */
    CartoonEditingScreen screen;
    StickerView canvas;

    @Before
    public void setUp() throws Exception {
        StandInSetup.start();
        BitmapCache.getInstance().clearAll();
    }

    /** A photo-like JPEG (gradient and a face) in the recent picks folder; flat = one grey. */
    static String photo(boolean flat) throws Exception {
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        b.eraseColor(Color.GRAY);
        if (!flat) {
            // The gradient, skin-coloured disc, eye and mouth give a face-like picture; flat skips
            // them, and the editor then opens NoHumanFaceScreen.
            for (int y = 0; y < 320; y++) {
                c.drawRect(0, y, 240, y + 1, paint(Color.rgb(60 + y / 2, 120, 200 - y / 2)));
            }
            c.drawCircle(120, 130, 60, paint(Color.rgb(230, 190, 160)));
            c.drawCircle(100, 115, 8, paint(Color.BLACK));
            c.drawRect(90, 160, 150, 170, paint(Color.BLACK));
        }
        // The file name carries through: cartoonifyShowsServerResult reads photo.jpg back from the
        // effect output folder.
        File f = new File(StoragePaths.create(RuntimeEnvironment.getApplication()).recentPicksDir,
                flat ? "flat.jpg" : "photo.jpg");
        return Helpers.write(b, f).getAbsolutePath();
    }

    static Bitmap read(InputStream in) throws Exception {
        // try-with-resources closes the stream even if decoding throws.
        try (InputStream i = in) {
            return BitmapFactory.decodeStream(i);
        }
    }

    static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    /** Starts the editor as CompositeGalleryScreen's caller (MainActivity) does. */
    void open(String path) {
        // type is "0", the same key the tests pass to resolveEffectOutput.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonEditingScreen.class)
                .putExtra("type", "0").putExtra("imagePath", path);
        screen = Robolectric.buildActivity(CartoonEditingScreen.class, intent).setup().get();
        canvas = screen.findViewById(R.id.cartoonEditorView);
    }

    void openCartoon() throws Exception {
        open(photo(false));
        // baseBitmap becomes non-null once the server's cartoon has loaded.
        waitFor(() -> canvas.baseBitmap != null);
    }

    /** Taps the chip, then the list item at position. */
    void pick(int chip, int position) throws Exception {
        screen.findViewById(chip).performClick();
        RecyclerView rv = screen.findViewById(R.id.rv_cartoon_bg);
        // The list binds its items after the chip swaps its contents, so the holder is awaited
        // before the click.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Answers the AI-cut screen the editor opened with a cut-out: x < 30 transparent, the rest red. */
    void deliverCutOut() throws Exception {
        // The editor asks for AICutScreen for a result; the test waits for that request and
        // answers it instead of running the screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        File f = Helpers.image(new File(screen.getCacheDir(), "cut.png"), 240, 320, Color.RED, 30);
        ShadowActivity.IntentForResult cut = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AICutScreen.class.getName(), cut.intent.getComponent().getClassName());
        // RESULT_OK with a path extra matches what AICutScreen returns on success.
        shadowOf(screen).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
    }

    Bitmap shot() {
        // Drawing the view straight into a bitmap captures its current frame, including animation
        // state.
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(b));
        return b;
    }

    @Test
    public void cartoonifyShowsServerResult() throws Exception {
        String path = photo(false);
        open(path);
        waitFor(() -> canvas.baseBitmap != null);
        // The server's cartoon is stored in the effect output folder under the input's file name,
        // and the canvas shows exactly that image.
        File out = new File(StoragePaths.create(screen).resolveEffectOutput("0"), "photo.jpg");
        Bitmap cartoon = read(new FileInputStream(out));
        assertTrue(canvas.baseBitmap.sameAs(cartoon));
        assertFalse(cartoon.sameAs(read(new FileInputStream(path))));
        // One successful cartoonify leaves a count of 1 both in the saved text and in TotalAiCut.
        assertEquals("1", ImageUtils.readSavedText(screen));
        assertEquals(1, Prefs.getTotalAiCut(screen));
        RecyclerView list = screen.findViewById(R.id.rv_cartoon_bg);
        // After cartoonify the list holds the animated backgrounds.
        assertEquals(EffectCatalog.getAnimatedBackgrounds().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void cartoonifyPaywallNoFaceOffline() throws Exception {
        // A saved count of 3 trips the free-use gate, so the editor opens NoFreeUsesScreen and
        // writes no cartoon.
        ImageUtils.saveText(RuntimeEnvironment.getApplication(), "3");
        open(photo(false));
        // Six seconds of looper time lets delayed work run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(NoFreeUsesScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(StoragePaths.create(screen).resolveEffectOutput("0"), "photo.jpg").exists());

        // Resetting the count to 0 lifts the gate, so the flat photo reaches the face check, which
        // passes its own path on.
        ImageUtils.saveText(RuntimeEnvironment.getApplication(), "0");
        String flat = photo(true);
        open(flat);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent face = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoHumanFaceScreen.class.getName(), face.getComponent().getClassName());
        assertEquals(flat, face.getStringExtra("image_path"));

        // Without a network the editor starts NoNetworkScreen during setup and finishes itself, so
        // no waiting is needed.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(photo(false));
        assertEquals(NoNetworkScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void animatedBackgroundPlaysBehindCutOut() throws Exception {
        openCartoon();
        pick(R.id.chip_animated_bg, 1);
        deliverCutOut();
        // Before playback, the sprite sheet has been downloaded to the temp file keyed by its URL.
        assertTrue(FileDownloader.getTempFile(screen, EffectCatalog.baseUrl + "anime_sprite.jpg").length() > 0);
        waitFor(() -> canvas.isSpriteActive());
        Bitmap first = shot();
        // 250 ms of looper time advances the sprite so the two frames differ, while (300, 200),
        // inside the red part of the cut-out, stays red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Bitmap later = shot();
        assertFalse(first.sameAs(later));
        assertEquals(Color.RED, later.getPixel(300, 200));
    }

    @Test
    public void overlayFrameDrawnOverImage() throws Exception {
        openCartoon();
        Bitmap before = shot();
        pick(R.id.chip_overlay, 1);
        // photoFrame is set once the frame image has loaded, and the drawn canvas must then differ
        // from before.
        waitFor(() -> canvas.photoFrame != null);
        assertFalse(before.sameAs(shot()));
    }

    @Test
    public void strokePaintingShowsFigureInStrokeOverItsBackground() throws Exception {
        openCartoon();
        shot();
        pick(R.id.chip_stroke_painting, 1);
        deliverCutOut();
        waitFor(() -> canvas.textureActive);
        // The probe points are fractions of cropRect, so they hold whatever size the cut-out is
        // drawn at; r.right - 3, r.top + 3 sits in the top-right corner.
        Rect r = canvas.cropRect;
        Bitmap shot = shot();
        // The expected background is read from the underlay's own corner, so the test does not
        // depend on which texture was picked.
        int background = canvas.underlayBitmap.getPixel(0, 0);
        // Cut-out (60, 160) is the figure, (10, 160) is around it, (235, 5) is outside the oval stroke.
        assertEquals(Color.RED, shot.getPixel(r.left + r.width() / 4, r.centerY()));
        assertEquals(background, shot.getPixel(r.left + r.width() / 24, r.centerY()));
        assertEquals(background, shot.getPixel(r.right - 3, r.top + 3));
    }

    @Test
    public void saveWritesWatermarkedCopyHistoryGalleryAndShares() throws Exception {
        openCartoon();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Calling onOptionsItemSelected directly stands for a tap on the toolbar's save item.
        screen.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_save));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        StoragePaths paths = StoragePaths.create(screen);
        // A single save in this test's fresh storage leaves one file in each folder, so [0] picks
        // it.
        File plain = new File(paths.viewCreationDir).listFiles()[0];
        File marked = new File(paths.watermarkedCreationDir).listFiles()[0];
        assertFalse(read(new FileInputStream(plain)).sameAs(read(new FileInputStream(marked))));
        // The first entry of the creation history read from ObjectStore must point at the
        // watermarked copy.
        List<CreationItem> history = (List<CreationItem>) ObjectStore.readObject(screen, ObjectStore.CREATIONS);
        assertEquals(marked.getPath(), history.get(0).getCreationPath());
        assertTrue(history.get(0).isWatermarked());
        // The share intent's data URI opens the gallery copy, which must be byte-for-byte the
        // watermarked file.
        try (InputStream gallery = screen.getContentResolver().openInputStream(share.getData())) {
            assertArrayEquals(Files.readAllBytes(marked.toPath()), gallery.readAllBytes());
        }
    }
}
