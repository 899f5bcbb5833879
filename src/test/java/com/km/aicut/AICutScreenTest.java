/*
 * Runs AICutScreen end to end under Robolectric with the server from StandInSetup and checks the
 * result it finishes with. photo writes a test image to the cache dir, and run launches the screen
 * with the editor's extras and waits until it is finishing. The tests then read the result code,
 * the result intent and the latest toast. The failure test changes the request URL and then the
 * network state within one run, so each later case keeps the earlier changes.
 */
package com.km.aicut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;

import com.km.cartooncamera.Helpers;
import com.km.cartooncamera.R;
import com.km.cartooncamera.StandInSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import app.aicut.core.network.CartoonRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutScreenTest {

    /** A white photo, with a red disc unless flat, as the editor hands it over ("url"). */
    static String photo(boolean flat) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        // In flat mode the disc is white on white, which leaves nothing to cut out.
        paint.setColor(flat ? Color.WHITE : Color.RED);
        canvas.drawCircle(100, 80, 50, paint);
        return Helpers.write(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "cartoon.jpg")).getAbsolutePath();
    }

    /** Starts the screen as CartoonEditingScreen.openAiCutScreen does and waits until it finishes. */
    static AICutScreen run(String url, int totalCount) throws Exception {
        // As the failure test shows, a total_count of 0 alone makes the screen end with result 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AICutScreen.class)
                .putExtra("result_return", true).putExtra("paid_user", false)
                .putExtra("total_count", totalCount).putExtra("url", url).putExtra("feature_type", "1");
        AICutScreen screen = Robolectric.buildActivity(AICutScreen.class, intent).setup().get();
        // waitFor returns once the screen has called finish, which happens after its work has set
        // a result.
        Helpers.waitFor(screen::isFinishing);
        return screen;
    }

    @Test
    public void cutComesBackAsPath() throws Exception {
        StandInSetup.start();
        AICutScreen screen = run(photo(false), 100);
        // -1 is Activity.RESULT_OK, and the cut-out comes back as a file path, not a bitmap.
        assertEquals(-1, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("path");
        Bitmap cut = BitmapFactory.decodeStream(new FileInputStream(path));
        // The corner outside the disc must be transparent and the centre fully opaque.
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 2));
        assertEquals(255, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));
    }

    @Test
    public void failuresEndWithTheirResult() throws Exception {
        StandInSetup.start();
        AICutScreen empty = run(photo(true), 100);
        // A photo with nothing to cut ends with result code 23 instead of RESULT_OK.
        assertEquals(23, shadowOf(empty).getResultCode());

        // Pointing the request at a path the server does not serve makes the screen end with
        // result 0 and the server-busy toast.
        CartoonRequest.serverUrl = StandInSetup.server.httpBase() + "missing";
        AICutScreen busy = run(photo(false), 100);
        assertEquals(0, shadowOf(busy).getResultCode());
        assertEquals(busy.getString(R.string.txt_server_error_server_busy), ShadowToast.getTextOfLatestToast());

        // With total_count 0 the result is also 0.
        assertEquals(0, shadowOf(run(photo(false), 0)).getResultCode());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen ends with result 0, and the toast begins with the
        // network-error text.
        shadowOf(cm).setActiveNetworkInfo(null);
        AICutScreen offline = run(photo(false), 100);
        assertEquals(0, shadowOf(offline).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(offline.getString(R.string.txt_network_error1)));
    }
}
