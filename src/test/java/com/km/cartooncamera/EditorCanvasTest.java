/*
 * Exercises the StickerView inside CartoonEditingScreen on a 360 x 640 dp mdpi screen. The tests
 * cover saving while a sprite animates, touch gestures on stickers together with stroke undo and
 * redo, and the delete-icon hit test plus fitting of a landscape base image. open() starts the
 * editor and waits for its base bitmap, touch() builds raw multi-pointer events and sends them
 * straight to the canvas, and button() finds controls by their label. Tests read canvas fields
 * such as cropRect, strokes and the texture bitmap directly.
 */
package com.km.cartooncamera;

import static com.km.cartooncamera.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import app.cartoon.media.BitmapCache;
import app.cartoon.media.sticker.ImageSticker;
import com.km.cartooncamera.stickerview.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorCanvasTest {
    /**
     * Set by open(); every test calls open() first.
     */
    CartoonEditingScreen screen;
    StickerView canvas;

    /** Starts the editor as the home screen does after a pick, with a photo-like JPEG; waits for the cartoon. */
    void open() throws Exception {
        StandInSetup.start();
        // Emptying the shared bitmap cache stops an earlier test's images from being reused.
        BitmapCache.getInstance().clearAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonEditingScreen.class)
                .putExtra("type", CompositeGalleryScreen.FeatureType.CARTOON_FACE.toString())
                .putExtra("imagePath", CartoonEditingScreenTest.photo(false));
        screen = Robolectric.buildActivity(CartoonEditingScreen.class, intent).setup().get();
        canvas = screen.findViewById(R.id.cartoonEditorView);
        waitFor(() -> canvas.baseBitmap != null);
    }

    /**
     * Takes one x, y pair per pointer, so n is half the array length; pointer ids run from 0 to
     * n-1. For pointer down or up, the caller must put the pointer index into action itself.
     */
    void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 0.5f;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments give no meta or button
        // state, a precision of 1 in x and y, and zero device id, edge flags, source and flags.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * findViewsWithText matches text that contains the string, ignoring case, and this takes the
     * first match; it throws IndexOutOfBoundsException when nothing matches.
     */
    View button(int text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void saveWhileSpriteAnimatesSharesTwentyFrameGif() throws Exception {
        open();
        RecyclerView list = screen.findViewById(R.id.rv_cartoon_bg);
        // Waits until the second row of the background list is bound, since tapping it is what
        // starts the cut-out activity for a result.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // A black filled circle of radius 40, centred in a transparent 120 x 160 bitmap, serves as
        // the returned cut-out.
        Bitmap figure = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        new Canvas(figure).drawCircle(60, 80, 40, new Paint());
        File png = Helpers.write(figure, new File(screen.getCacheDir(), "cut.png"));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("path", png.getPath()));
        // Drops everything started so far, so the next started activity checked below comes from
        // the save.
        shadowOf(screen).clearNextStartedActivities();
        waitFor(() -> canvas.isSpriteActive() && !canvas.getSpriteFrames().isEmpty());
        // The sprite must have 11 frames, while the saved GIF below must have 20, so the GIF frame
        // count does not follow the sprite's.
        assertEquals(11, canvas.getSpriteFrames().size());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        screen.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_save));
        // A step of 100 ms moves the looper clock on 100 ms each round, which lets the save's
        // delayed work run; the wait ends once any activity starts.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 100);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("imagePath");
        assertTrue(path.endsWith(".gif"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            reader.setInput(in);
            assertEquals(20, reader.getNumImages(true));
            BufferedImage a = reader.read(0), b = reader.read(1);
            int differing = 0;
            // Compares every fourth pixel in each direction of the first two frames; at least one
            // difference shows the frames hold different animation states.
            for (int y = 0; y < a.getHeight(); y += 4) {
                for (int x = 0; x < a.getWidth(); x += 4) {
                    differing += a.getRGB(x, y) != b.getRGB(x, y) ? 1 : 0;
                }
            }
            assertNotEquals(0, differing);
        }
    }

    @Test
    public void touchesMoveScaleRotateStickerAndUndoRedoStrokes() throws Exception {
        open();
        Bitmap art = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        ImageSticker sticker = new ImageSticker(art, null, null, 100, 100);
        canvas.getStickers().add(sticker);
        // A down on the sticker's centre selects it, and the canvas is rendered while the touch is
        // down.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        int guide = 0;
        // Scans x 117 to 123 on row 100, just right of the 20 px sticker's right edge at 110,
        // counting pixels whose green exceeds red by more than 80; at least one must be found
        // while the touch is down.
        for (int x = 117; x < 124; x++) {
            int px = shown.getPixel(x, 100);
            guide += Color.green(px) - Color.red(px) > 80 ? 1 : 0;
        }
        assertNotEquals(0, guide);
        assertTrue(sticker.isSelected());
        // Dragging from (100, 100) to (130, 120) moves the centre by the same (30, 20).
        touch(MotionEvent.ACTION_MOVE, 130, 120);
        assertEquals(130, sticker.getCenterX(), 0.01);
        assertEquals(120, sticker.getCenterY(), 0.01);
        // The second pointer lands at (150, 120), so the pair is 20 px apart at angle 0; moving it
        // to (130, 160) gives 40 px at a right angle, so scale is 40 / 20 = 2 and angle is pi / 2.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 120, 150, 120);
        touch(MotionEvent.ACTION_MOVE, 130, 120, 130, 160);
        assertEquals(2, sticker.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.01);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 120, 130, 160);
        touch(MotionEvent.ACTION_UP, 130, 120);
        assertTrue(!canvas.touchHelper.isDown());
        float x = sticker.getCenterX();

        // Undo with no strokes yet must leave the sticker where the gesture put it; the check
        // comes after the strokes below.
        button(R.string.editor_undo).performClick();
        // Draws two horizontal strokes from x 20 to 140, at y 200 and 240.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 20, 200 + 40 * i);
            touch(MotionEvent.ACTION_MOVE, 80, 200 + 40 * i);
            touch(MotionEvent.ACTION_MOVE, 140, 200 + 40 * i);
            touch(MotionEvent.ACTION_UP, 140, 200 + 40 * i);
        }
        assertEquals(x, sticker.getCenterX(), 0.01);
        assertEquals(2, canvas.strokes.size());
        // The point (80, 240) lies on the second stroke; subtracting the crop offset turns view
        // coordinates into texture coordinates. Undo must change that pixel and redo must restore
        // it exactly.
        int before = canvas.getTextureBitmap().getPixel(80 - canvas.cropRect.left, 240 - canvas.cropRect.top);
        button(R.string.editor_undo).performClick();
        assertEquals(1, canvas.strokes.size());
        assertNotEquals(before, canvas.getTextureBitmap().getPixel(80 - canvas.cropRect.left, 240 - canvas.cropRect.top));
        button(R.string.editor_redo).performClick();
        assertEquals(2, canvas.strokes.size());
        assertEquals(before, canvas.getTextureBitmap().getPixel(80 - canvas.cropRect.left, 240 - canvas.cropRect.top));
        // A stroke drawn after an undo ends the redo history.
        button(R.string.editor_undo).performClick();
        // After an undo leaves one stroke, this new stroke makes two; redo then has nothing to
        // restore, and a count of 3 would mean the redo history survived.
        touch(MotionEvent.ACTION_DOWN, 20, 320);
        touch(MotionEvent.ACTION_MOVE, 80, 320);
        touch(MotionEvent.ACTION_UP, 80, 320);
        button(R.string.editor_redo).performClick();
        assertEquals(2, canvas.strokes.size());
    }

    @Test
    public void tapOnLowerStickersDeleteIconOpensDeleteMenuAndLandscapeImageFitsFromLeftEdge() throws Exception {
        open();
        Bitmap art = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // This sticker is given a second bitmap and added first, so the sticker added after it
        // comes later in the list.
        ImageSticker lower = new ImageSticker(art, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), null, 100, 100);
        canvas.getStickers().add(lower);
        canvas.getStickers().add(new ImageSticker(art, null, null, 200, 200));
        lower.setSelected(true);
        // The delete icon sits on the top-left corner (90, 90); (86, 86) is on it, outside the sticker.
        touch(MotionEvent.ACTION_DOWN, 86, 86);
        // The tap on the selected sticker's delete icon opens a menu whose first item is "Delete".
        touch(MotionEvent.ACTION_UP, 86, 86);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0));

        // The photo's texture differs in width from the view; a 400 x 200 base must instead be
        // scaled to exactly the view width, with the crop starting at x = 0.
        assertNotEquals(0, canvas.getTextureBitmap().getWidth() - canvas.getWidth());
        canvas.setBaseBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(canvas.getWidth(), canvas.getTextureBitmap().getWidth());
        assertEquals(0, canvas.cropRect.left);
    }
}
