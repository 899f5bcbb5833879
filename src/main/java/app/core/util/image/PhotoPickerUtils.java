/*
 * Checks whether a photo request can be aimed at the Photos app.
 */
package app.core.util.image;

import android.app.Activity;
import android.content.Intent;

/**
 * Helpers for choosing which app picks a photo.
 */
public final class PhotoPickerUtils {

    /**
     * True when the Google Photos app cannot answer an image GET_CONTENT request (e.g. it is
     * disabled), so the system picker should be used instead of sending the request to it.
     */
    public static boolean shouldSkipPhotosApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.setPackage("com.google.android.apps.photos");
        // resolveActivity returns null when no activity in that package handles the intent, so
        // true means the app should be skipped.
        return intent.resolveActivity(activity.getPackageManager()) == null;
    }
}
