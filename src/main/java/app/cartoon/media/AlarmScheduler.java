/*
 * Schedules wake-up broadcasts to AlarmReceiverFeature one, two or seven days ahead, at the
 * current time of day. Each method builds the same intent but uses its own request code (361, 362
 * or 367), so the three alarms are separate PendingIntents and can all be pending at once. Each
 * method first cancels its own earlier alarm, so calling it again moves that alarm instead of
 * adding a second one.
 */
package app.cartoon.media;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.km.cartooncamera.receiver.AlarmReceiverFeature;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleNextDay(Context context) {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar is lenient by default, so a day of year past the year's end rolls into the next
        // year, and the hour and minute are kept.
        tomorrow.set(Calendar.DAY_OF_YEAR, tomorrow.get(Calendar.DAY_OF_YEAR) + 1);
        Intent intent = new Intent(context, AlarmReceiverFeature.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 361, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, tomorrow.getTimeInMillis(), pendingIntent);
    }

    public static void scheduleInTwoDays(Context context) {
        Calendar twoDaysLater = Calendar.getInstance();
        twoDaysLater.set(Calendar.DAY_OF_YEAR, twoDaysLater.get(Calendar.DAY_OF_YEAR) + 2);
        Intent intent = new Intent(context, AlarmReceiverFeature.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 362, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, twoDaysLater.getTimeInMillis(), pendingIntent);
    }

    public static void scheduleWeekly(Context context) {
        Calendar weekLater = Calendar.getInstance();
        weekLater.set(Calendar.DAY_OF_YEAR, weekLater.get(Calendar.DAY_OF_YEAR) + 7);
        Intent intent = new Intent(context, AlarmReceiverFeature.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 367, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, so after the first firing a week from now the
        // alarm repeats every week.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, weekLater.getTimeInMillis(), 604800000L, pendingIntent);
    }
}
