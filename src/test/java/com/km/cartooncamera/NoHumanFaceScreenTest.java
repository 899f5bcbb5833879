/*
 * Checks that the no-face screen loads the photo named by the image_path extra into its image
 * view, and that pressing reselect finishes it with RESULT_OK. Native graphics mode lets the real
 * JPEG decoding run under Robolectric.
 */
package com.km.cartooncamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoHumanFaceScreenTest {

    @Test
    public void showsPhotoAndReselectReturnsOk() throws Exception {
        // Writes a 40x30 solid grey JPEG into the cache directory through Helpers, so the screen
        // has a real file to decode.
        File photo = Helpers.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "flat.jpg"), 40, 30, 0xFF808080, 0);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NoHumanFaceScreen.class).putExtra("image_path", photo.getPath());
        NoHumanFaceScreen a = Robolectric.buildActivity(NoHumanFaceScreen.class, start).setup().get();
        ImageView iv = a.findViewById(R.id.iv_no_human_face);
        // The image does not appear synchronously, so the test polls until the drawable is set
        // instead of asserting straight after setup.
        Helpers.waitFor(() -> iv.getDrawable() != null);
        a.findViewById(R.id.btn_reselect_photo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
