/*
 * Builds the reminder notification that opens SplashScreen with the feature chosen by a stored
 * index. getCurrentFeature pairs each title string with its icon from FeatureResources and picks
 * the entry at Prefs.getFeatureIndex. buildNotification turns that entry into a big-picture
 * notification, with the feature icon as the image and the title as the text. Before Jelly Bean
 * the tap target goes through a TaskStackBuilder; from Jelly Bean on, the notification uses the
 * "Cartoon_Camera" channel, which createChannel sets up first.
 */
package app.cartoon.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.cartoon.feature.FeatureInfo;

import com.km.cartooncamera.R;
import com.km.cartooncamera.SplashScreen;

import java.util.ArrayList;

public class NotificationHelper {

    public static void createChannel(Context context) {
        // Notification channels exist only from Android O, so on older versions nothing is created
        // and NotificationCompat ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.app_name);
            String channelDescription = context.getString(R.string.channel_to_show_notification);
            NotificationChannel notificationChannel = new NotificationChannel("Cartoon_Camera", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }

    public static FeatureInfo getCurrentFeature(Context context) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();
        int[] titleResIds = FeatureResources.titleResIds;
        int[] iconResIds = FeatureResources.iconResIds;
        // Both arrays are read by the same index, so they must keep the same length and order; a
        // title array longer than the icon array would throw here.
        for (int i = 0; i < titleResIds.length; i++) {
            titles.add(context.getString(titleResIds[i]));
            icons.add(iconResIds[i]);
        }
        // The stored index defaults to 0 and must be 0, 1 or 2; any other value makes titles.get
        // throw IndexOutOfBoundsException.
        int featureIndex = Prefs.getFeatureIndex(context);
        Log.e("AppLog", "Current feature index :" + featureIndex);
        String templateId = titles.get(featureIndex);
        int iconId = icons.get(featureIndex);
        FeatureInfo feature = new FeatureInfo();
        // The title and the template id are the same localized string, so the template id sent to
        // SplashScreen changes with the device language.
        feature.title = templateId;
        feature.templateId = templateId;
        feature.iconResId = iconId;
        return feature;
    }

    public static int getNotificationIcon() {
        // API 23 and up use one small-icon drawable, and older versions use another.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.drawable.ic_cartoon_camera_notification : R.drawable.cartoon_camera_notification;
    }

    public static Notification buildNotification(Context context) {
        // Request code 210 is used by the PendingIntent on both paths below.
        int notificationId = 210;
        FeatureInfo feature = getCurrentFeature(context);
        if (feature == null) {
            return null;
        }
        int iconRes = feature.iconResId;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
        String description = feature.title;
        Intent intent = new Intent(context, SplashScreen.class);
        // NEW_TASK together with CLEAR_TASK starts SplashScreen as the root of a fresh task and
        // closes any activities left in the app's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("templateId", feature.templateId);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a tap launches the screen a
        // single time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Intent legacyIntent = new Intent(context, SplashScreen.class);
            legacyIntent.putExtra("isFromNotification", true);
            legacyIntent.putExtra("templateId", feature.templateId);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(legacyIntent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            style.setBigContentTitle(context.getString(R.string.app_name));
            style.setSummaryText(description);
            style.bigLargeIcon(bitmap);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(getNotificationIcon());
            builder.setAutoCancel(true);
            builder.setLargeIcon(bitmap);
            builder.setContentIntent(pendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(description);
            builder.setStyle(style);
            notification = builder.build();
            // Adding FLAG_AUTO_CANCEL to the built notification makes a tap remove it, in the same
            // way as setAutoCancel.
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        } else {
            // The channel is created before the builder refers to it by id.
            createChannel(context);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            style.setBigContentTitle(context.getString(R.string.app_name));
            style.setSummaryText(description);
            style.bigLargeIcon(bitmap);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Cartoon_Camera");
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(description);
            builder.setSmallIcon(getNotificationIcon());
            builder.setLargeIcon(bitmap);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setStyle(style);
            notification = builder.build();
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        }
        return notification;
    }
}
