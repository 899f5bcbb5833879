/*
 * One test follows the change-background flow of CartoonEditingScreen. The editor opens on a photo
 * and the background chip starts AICutScreen. Its cut-out result starts a gallery pick, and the
 * picked image is copied into the backgrounds folder and sent to CropperLibMainActivity. The
 * cropped result is then drawn behind the cut-out. Robolectric does not pass results between
 * activities, so each result is handed back by hand with receiveResult.
 */
package com.km.cartooncamera;

import static com.km.cartooncamera.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.km.aicut.AICutScreen;
import com.km.cartooncamera.cropperlibrary.CropperLibMainActivity;
import com.km.cartooncamera.stickerview.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import app.cartoon.media.BitmapCache;
import app.cartoon.media.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CustomBackgroundTest {

    @Test
    public void pickedImageCroppedAndDrawnBehindCutOut() throws Exception {
        StandInSetup.start();
        // Emptying the shared bitmap cache keeps bitmaps from an earlier test out of this editor.
        BitmapCache.getInstance().clearAll();
        File dir = new File(StoragePaths.create(RuntimeEnvironment.getApplication()).recentPicksDir);
        File photo = Helpers.image(new File(dir, "photo.png"), 240, 320, Color.rgb(230, 190, 160), 80);
        CartoonEditingScreen screen = Robolectric.buildActivity(CartoonEditingScreen.class, new Intent(
                RuntimeEnvironment.getApplication(), CartoonEditingScreen.class)
                .putExtra("type", "0").putExtra("imagePath", photo.getPath())).setup().get();
        StickerView canvas = screen.findViewById(R.id.cartoonEditorView);
        waitFor(() -> canvas.baseBitmap != null);

        screen.findViewById(R.id.chip_change_bg).performClick();
        IntentForResult cut = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AICutScreen.class.getName(), cut.intent.getComponent().getClassName());
        // The cut-out is transparent for x below 60 and red from there, so near the left crop edge
        // the background shows through and near the right edge the cut-out covers it.
        File cutOut = Helpers.image(new File(screen.getCacheDir(), "cut.png"), 240, 320, Color.RED, 60);
        shadowOf(screen).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("path", cutOut.getPath()));

        // No click is needed here: accepting the cut-out result itself starts the gallery pick.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.fromFile(Helpers.image(new File(screen.getCacheDir(), "bg.png"), 300, 300, Color.BLUE, 0));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is copied before the crop screen starts, and not within receiveResult,
        // so the test waits for that start; exactly one file must then be in the backgrounds
        // folder.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals(1, new File(StoragePaths.create(screen).backgroundsDir).listFiles().length);

        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The cropper is built from the editor's own crop intent, and clicking done must set
        // RESULT_OK before its result is forwarded to the editor.
        CropperLibMainActivity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, crop).setup().get();
        cropper.onClickCropDone(null);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        // Samples 5 px inside the left and right crop edges on the vertical centre: blue from the
        // 300 x 300 picked background, red from the cut-out.
        int y = canvas.cropRect.centerY();
        assertEquals(Color.BLUE, shot.getPixel(canvas.cropRect.left + 5, y));
        assertEquals(Color.RED, shot.getPixel(canvas.cropRect.right - 5, y));
    }
}
