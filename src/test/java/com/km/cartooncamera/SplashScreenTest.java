/*
 * Launches the splash screen three times against the same app state. The first launch schedules
 * three repeating alarms, loads the interstitial ad and opens the main screen at once with launch
 * number 1. The second launch counts as 2, adds no alarms and opens main only after a delay. The
 * third is backed out of before the delay ends, and it opens nothing.
 */
package com.km.cartooncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import app.ads.AdController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launchCountsSchedulesAlarmsInitsAdsAndOpensMain() {
        AdController.interstitialAd = null;
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService("alarm"));
        assertEquals(3, alarms.getScheduledAlarms().size());
        // 604800000 ms is 7 × 24 × 3600 × 1000, so the longest repeat interval is one week.
        assertEquals(604800000L, alarms.getScheduledAlarms().stream().mapToLong(a -> a.getIntervalMs()).max().getAsLong());
        assertNotNull(AdController.interstitialAd);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("launchNumber", 0));

        SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(2, second.launchCount);
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Nothing has started yet; after five seconds of simulated time the delayed start has run.
        assertNull(shadowOf(second).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        SplashScreen left = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Going back must cancel the pending start, so idling past the delay starts no activity.
        left.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left).getNextStartedActivity());
    }
}
