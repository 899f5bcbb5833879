/*
 * Covers the purchase options screen. A countdown hides the close button for about three seconds,
 * and back does nothing during it. Each purchase choice finishes with RESULT_OK and a purcaseType
 * extra naming the chosen product or the restore action.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.km.cartooncamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Consumer;

import app.cartoon.media.Prefs;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseOptionScreenTest {

    /**
     * Builds a fresh screen for every action so results never mix. It fails unless the action
     * finishes with RESULT_OK, and returns the purcaseType extra.
     */
    private static String choice(Consumer<InAppPurchaseOptionScreen> act) {
        InAppPurchaseOptionScreen a = Robolectric.buildActivity(InAppPurchaseOptionScreen.class).setup().get();
        act.accept(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra("purcaseType");
    }

    @Test
    public void countdownThenCloseAndChoicesReturnExtras() {
        InAppPurchaseOptionScreen a = Robolectric.buildActivity(InAppPurchaseOptionScreen.class).setup().get();
        View counter = a.findViewById(R.id.text_view_counter), close = a.findViewById(R.id.image_view_close);
        assertEquals(View.GONE, close.getVisibility());
        // At 2.1 s the counter is still running, so back is ignored. One more second ends it and
        // swaps the counter for the close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(a.isFinishing());

        // The free trial button returns the product id saved in Prefs, while subscribe-free
        // returns the weekly id here.
        Prefs.setProductId(RuntimeEnvironment.getApplication(), "cartoon.subscription.monthly");
        assertEquals("cartoon.subscription.monthly", choice(s -> s.findViewById(R.id.btn_free_trial).performClick()));
        assertEquals("cartoon.subscription.weekly01", choice(s -> s.onClickSubscribeFree(null)));
        assertEquals("restore_click", choice(s -> s.findViewById(R.id.txt_restore_subscription).performClick()));
    }
}
