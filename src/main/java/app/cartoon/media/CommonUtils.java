/*
 * Builds a timestamped file name from the app name, and checks whether a collection has any
 * elements.
 */
package app.cartoon.media;

import android.content.Context;

import com.km.cartooncamera.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    public static String buildFileName(Context context) {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String suffix = "_" + format.format(new Date());
        // Spaces are dropped from the app name and a 14-digit stamp from year down to second is
        // appended, so two calls in the same second give the same name.
        return context.getString(R.string.app_name).replace(" ", "") + suffix;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
