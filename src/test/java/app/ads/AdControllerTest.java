/*
 * Robolectric test with no real ad fill. After init, the interstitial, reward and native ads must
 * all report not ready, leave the holder empty and never fire the close callback. It then checks
 * what each of the exit dialog's two buttons does.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cartooncamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void adsWithoutFillFailQuietlyAndExitDialogButtonsAct() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] closed = new boolean[1];
        AdController.init(activity.getApplication(), false, () -> closed[0] = true);
        assertNotNull(AdController.interstitialAd);
        NativeAdHelper.loadNativeAd(activity, null);
        FrameLayout holder = new FrameLayout(activity);
        NativeAdHelper.showNextAd(holder, activity);
        // Runs work posted to the main looper so any ad callbacks have finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        AdController.showInterstitial();
        // Showing an interstitial that never loaded must not count as closing it.
        assertFalse(closed[0]);
        assertFalse(AdController.isInterstitialReady(activity.getApplication()));
        assertFalse(AdController.isRewardReady());
        assertEquals(0, holder.getChildCount());
        assertTrue(NativeAdHelper.pendingAds.isEmpty());

        AdController.showExitDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel dismisses the dialog but keeps the activity open.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Opens a fresh dialog, since the first was dismissed.
        AdController.showExitDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        // Exit both dismisses the dialog and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
