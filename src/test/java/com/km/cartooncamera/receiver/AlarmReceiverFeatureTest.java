/*
 * Checks the reminder alarm. Firing the first scheduled alarm posts notification 1, whose text
 * names the feature at the stored index. The index then advances and wraps to 0 after index 2. A
 * boot broadcast schedules one weekly alarm again.
 */
package com.km.cartooncamera.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.km.cartooncamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.cartoon.media.AlarmScheduler;
import app.cartoon.media.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverFeatureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService("alarm"));

    /**
     * Always fires the alarm at index 0 and reads notification id 1, so a later posting with the
     * same id replaces the earlier text.
     */
    private String fireAndReadNotification() {
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(1);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmPostsCurrentFeatureAndMovesOnBootSetsWeeklyAgain() {
        AlarmScheduler.scheduleNextDay(app);
        assertEquals(app.getString(R.string.lbl_ai_cut), fireAndReadNotification());
        assertEquals(1, Prefs.getFeatureIndex(app));

        // Clearing the shadow's alarms means the single alarm counted next can only come from the
        // boot receiver. The index left at 1 by the first firing makes the next notification name
        // the second feature.
        ShadowAlarmManager.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(604800000L, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(app.getString(R.string.lbl_model_maker), fireAndReadNotification());
    }

    @Test
    public void featureIndexWrapsAfterLastFeature() {
        // Index 2 is the last feature: firing shows it and wraps the stored index back to 0.
        Prefs.setFeatureIndex(app, 2);
        AlarmScheduler.scheduleInTwoDays(app);
        assertEquals(app.getString(R.string.lbl_background), fireAndReadNotification());
        assertEquals(0, Prefs.getFeatureIndex(app));
    }
}
