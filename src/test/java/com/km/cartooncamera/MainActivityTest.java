/*
 * Robolectric tests of MainActivity cover the three effect entries and the drawer buttons, the
 * editor launch after a picked photo and a dialog, and launch counting against fetched config.
 * start() calls StandInSetup.start(), builds the activity and waits until Prefs reports the server
 * call, so every test begins after the config fetch. Started intents are read back from the shadow
 * activity instead of being run.
 */
package com.km.cartooncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.km.inapppurchase.InAppPurchaseOptionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.billing.BillingManager;
import app.cartoon.media.Prefs;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() throws Exception {
        StandInSetup.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until the startup config call has been recorded, for up to about ten seconds.
        Helpers.waitFor(() -> Prefs.isServerCall(main));
        return main;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly; it
     * returns null when none matches, and the caller's click then throws.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks a view and pops the next activity it started with plain startActivity; the result is
     * null if it started none.
     */
    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void effectButtonsAndDrawerItemsAct() throws Exception {
        MainActivity main = start();
        // Entry i must open CompositeGalleryScreen with request code 100 + i and type extra
        // types[i]: princess photo gives 100 and "2", cartoon face 101 and "1", realistic cartoon
        // 102 and "0".
        int[] labels = {R.string.home_princess_photo, R.string.home_cartoon_face, R.string.home_realistic_cartoon};
        String[] types = {"2", "1", "0"};
        for (int i = 0; i < 3; i++) {
            byText(main.findViewById(R.id.drawer_layout_main), main.getString(labels[i])).performClick();
            ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(CompositeGalleryScreen.class.getName(), r.intent.getComponent().getClassName());
            assertEquals(100 + i, r.requestCode);
            assertEquals(types[i], r.intent.getStringExtra("extra_feature_type"));
        }

        main.findViewById(R.id.iv_drawer_handle).performClick();
        // DrawerLayout advances its settle animation from computeScroll, which runs during draw,
        // so each 20 ms clock step is followed by a draw; 40 rounds give 800 ms.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(MyCreationsScreen.class.getName(), click(main, R.id.btn_my_cartoon).getComponent().getClassName());
        // The share button starts a chooser, and the share intent itself is its EXTRA_INTENT.
        Intent share = click(main, R.id.btn_share_drawer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.km.cartooncamera&referrer="));
        assertEquals("market://details?id=com.km.cartooncamera", click(main, R.id.btn_rate_app).getDataString());
        assertEquals("https://vendor.example/cartooncamera.html", click(main, R.id.btn_privacy_drawer).getDataString());
        assertEquals("https://www.vendor.example/iosterms.html", click(main, R.id.btn_terms).getDataString());
        // Cleared first, so the assertion shows that the trial button itself set the weekly
        // product id.
        BillingManager.productId = null;
        click(main, R.id.btn_start_free_trial_drawer);
        assertEquals("cartoon.subscription.weekly01", BillingManager.productId);
        click(main, R.id.btn_restore_purchase);
        // Restore must record an "inapppurchase" entry in "launch_prefs" while the app still
        // counts as not purchased.
        assertTrue(main.getSharedPreferences("launch_prefs", 0).contains("inapppurchase"));
        assertFalse(BillingManager.isInAppPurchased(main));
    }

    @Test
    public void pickedPhotoOpensEditorAfterStorageDialogIsAccepted() throws Exception {
        MainActivity main = start();
        Prefs.setPopupAsked(main, true);
        byText(main.findViewById(R.id.drawer_layout_main), main.getString(R.string.home_cartoon_face)).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The gallery screen's result carries the picked path; the editor must not start until the
        // dialog is answered.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", "/picks/photo.jpg"));
        assertNull(shadowOf(main).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog posts the editor start, so the looper is idled before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(CartoonEditingScreen.class.getName(), editor.getComponent().getClassName());
        // Cartoon face maps to type "1", and the path is passed on unchanged.
        assertEquals("1", editor.getStringExtra("type"));
        assertEquals("/picks/photo.jpg", editor.getStringExtra("imagePath"));
    }

    @Test
    public void configFetchedOnceThirdLaunchOffersPurchaseBackShowsExitDialog() throws Exception {
        MainActivity first = start();
        // The first launch starts nothing.
        assertNull(shadowOf(first).getNextStartedActivity());

        StandInServer server = StandInSetup.start();
        server.config.put("cartoonstotal", 9);
        try {
            // Setting the count to 2 makes the next start the third launch, which must offer the
            // purchase screen with request code 104.
            Prefs.setLaunchNumber(first, 2);
            MainActivity third = start();
            // Sleeping and idling gives any late config fetch time to land; the total must stay 5
            // although the server now answers 9, so the config is not fetched again.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(5, Prefs.getCartoonTotal(third));
            ShadowActivity.IntentForResult offer = shadowOf(third).getNextStartedActivityForResult();
            assertEquals(InAppPurchaseOptionScreen.class.getName(), offer.intent.getComponent().getClassName());
            assertEquals(104, offer.requestCode);

            // Back shows a dialog instead of finishing.
            third.onBackPressed();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(third.isFinishing());
        } finally {
            // Restored in finally, so a failed assertion does not leave 9 for later code that
            // reads this config.
            server.config.put("cartoonstotal", 5);
        }
    }
}
