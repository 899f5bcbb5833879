/*
 * Reschedules the weekly alarm through AlarmScheduler whenever this receiver gets a broadcast,
 * without checking the intent's action.
 */
package com.km.cartooncamera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.cartoon.media.AlarmScheduler;

public class AlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedule the alarm after boot
        AlarmScheduler.scheduleWeekly(context);
    }
}
