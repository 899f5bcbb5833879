/*
 * Drives the paywall activity through one session in a single test. First no billing client is
 * attached, so purchase and restore clicks must neither finish the screen nor mark anything as
 * bought. Then a fake store is injected through the billingClient field and announced with
 * onBillingReady, which fills in the price texts. After that a purchase click launches one billing
 * flow, and a successful purchase update finishes the screen and records the purchase.
 */
package com.km.cartooncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.billing.BillingManager;
import app.billing.BillingManagerTest;
import app.cartoon.media.Prefs;

@RunWith(RobolectricTestRunner.class)
public class NoFreeUsesScreenTest {

    /**
     * Clicks the view with the given id and returns the data string of the intent that click
     * started. It throws a null pointer if nothing was started, and fails the assertion if the
     * intent is not a view action.
     */
    private static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void paywallWithoutStoreThenStoreAnswersAndPurchaseCompletes() throws Exception {
        // With the rewarded flag set, the screen is expected to leave out the reward video button,
        // as the null check below asserts.
        Prefs.setRewarded(RuntimeEnvironment.getApplication(), true);
        NoFreeUsesScreen a = Robolectric.buildActivity(NoFreeUsesScreen.class).setup().get();
        // Runs the work the screen posted to the main thread, so setup it queued after creation
        // has finished before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.findViewById(R.id.btn_watch_reward_video));
        a.findViewById(R.id.btn_start_free_trial).performClick();
        a.findViewById(R.id.btn_restore_purchase).performClick();
        // Runs anything the two clicks posted; with no store attached, neither click may finish
        // the screen or change the stored purchase state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertFalse(BillingManager.isInAppPurchased(a));
        assertEquals("https://photoapps.example/cartooncamera.html", opened(a, R.id.btn_privacy));
        assertEquals("https://www.photoapps.example/iosterms.html", opened(a, R.id.btn_terms));

        BillingManagerTest.Store store = new BillingManagerTest.Store();
        store.skus.add(BillingManagerTest.sku("cartoon.subscription.weekly01", "subs", "$2.99", "P1M"));
        // Replacing the client field and then calling onBillingReady by hand stands for the store
        // connecting after the screen is already on show.
        a.billingClient = store;
        a.onBillingReady();
        assertEquals("$2.99 / month", ((TextView) a.findViewById(R.id.tv_price)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_subscription_info)).getText().toString().contains("$2.99 per week"));
        a.findViewById(R.id.btn_start_free_trial).performClick();
        assertEquals(1, store.launched);
        // Response code 0 is the billing library's OK code; one purchase of the listed product is
        // enough to finish with result code 123 and persist the purchased state.
        a.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(BillingManagerTest.purchase("cartoon.subscription.weekly01", "GPA.1", "tok1")));
        assertTrue(a.isFinishing());
        assertEquals(123, shadowOf(a).getResultCode());
        assertTrue(BillingManager.isInAppPurchased(a));

        // A fresh screen that never reached the store: the close button alone must finish it with
        // RESULT_CANCELED.
        NoFreeUsesScreen b = Robolectric.buildActivity(NoFreeUsesScreen.class).setup().get();
        b.findViewById(R.id.btn_close).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }
}
