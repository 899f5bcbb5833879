/*
 * Handles the alarm broadcast by building a notification through NotificationHelper, recording the
 * current time as the last notification date, advancing the stored feature index and posting the
 * notification. The index wraps around the number of feature titles, so with five titles an index
 * of 4 becomes 0. Posting always uses id 1, so a new notification replaces any earlier one still
 * shown.
 */
package com.km.cartooncamera.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.cartoon.media.FeatureResources;
import app.cartoon.media.NotificationHelper;
import app.cartoon.media.Prefs;

import java.util.Calendar;

public class AlarmReceiverFeature extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = NotificationHelper.buildNotification(context);

        // Store the time of this notification
        Prefs.setLastNotifDate(context, Calendar.getInstance().getTimeInMillis());
        
        int index = Prefs.getFeatureIndex(context);
        index = (index + 1) % FeatureResources.titleResIds.length;
        Prefs.setFeatureIndex(context, index);
        Log.e("KM", "Updated feature index :"+Prefs.getFeatureIndex(context));
        
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notification != null) {
            notificationManager.notify(1, notification);
        }

    }

}
