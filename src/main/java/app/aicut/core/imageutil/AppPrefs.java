/*
 * Reads and writes the AI cut screen's settings. The used-cut count is stored through Prefs. The
 * background index is read straight from the private preferences file named by the app_name
 * string.
 */
package app.aicut.core.imageutil;

import android.content.Context;

import com.km.cartooncamera.R;

import app.cartoon.media.Prefs;

/**
 * Settings of the AI cut screen, kept in the same preferences file as {@link Prefs}.
 */
public class AppPrefs {

    /** The saved count of used cuts (Prefs "total_ai_cut"), read when the counter file is missing. */
    public static int getFreeLimit(Context context) {
        return Prefs.getTotalAiCut(context);
    }

    /** Stores the count of used cuts, read back by getFreeLimit and Prefs.getTotalAiCut. */
    public static void saveUsageCount(Context context, int count) {
        Prefs.setTotalAiCut(context, count);
    }

    /** Index into the background_options array named in the server error message; 0 by default. */
    public static int getBackgroundIndex(Context context) {
        // A missing key returns 0, so the first background option is named until a
        // background_index value is stored.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("background_index", 0);
    }
}
