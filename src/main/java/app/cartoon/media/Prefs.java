/*
 * Reads and writes app settings and counters in one private SharedPreferences file named after the
 * app_name string. Each getter falls back to a default when its key is missing. Each setter writes
 * with commit, which saves to disk synchronously on the calling thread; its boolean result is
 * dropped. Several setters here are called by ServerConfigTask with the fetched server config.
 */
package app.cartoon.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cartooncamera.R;

public class Prefs {

    public static String launchNumberKey = "number_of_time_app_launch";

    public static int getCartoonTotal(Context context) {
        // Defaults to 3 until a value is written, for example by ServerConfigTask from the
        // "cartoonstotal" field of the reply.
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getInt("_cartoontotal", 3);
    }

    public static int getFeatureIndex(Context context) {
        // Defaults to 0, the first feature. NotificationHelper uses this value as an index into
        // FeatureResources, so only 0 to 2 are valid.
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getInt("feature_index", 0);
    }

    public static long getLastCollectionsDate(Context context) {
        // Returns 0 when no date has been stored.
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getLong("last_collections_date", 0L);
    }

    public static int getLaunchNumber(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getInt(launchNumberKey, 0);
    }

    public static int getTotalAiCut(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getInt("total_ai_cut", 0);
    }

    public static boolean isPopupAsked(Context context) {
        // Defaults to false until ServerConfigTask stores the "popupask" field through
        // setPopupAsked.
        return context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).getBoolean("_popipask", false);
    }

    public static String getProductId(Context context) {
        // Returns null until a product id has been saved.
        return context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).getString("_product_d", null);
    }

    public static int getWebSearchLaunches(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getInt("web_search_launches", 0);
    }

    public static boolean isRewarded(Context context) {
        // Defaults to false; ServerConfigTask writes it from the "rewardad" field.
        return context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).getBoolean("_reward", false);
    }

    public static boolean isServerCall(Context context) {
        return context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).getBoolean("_serverCall", false);
    }

    public static boolean isWatermark(Context context) {
        // Defaults to true, so the watermark is on until false is stored.
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getBoolean("_watermark", true);
    }

    public static boolean hasWebSearched(Context context) {
        // True once incrementWebSearchLaunches has run at least once: the count goes from 0 to 1,
        // and 1 >= 1.
        return getWebSearchLaunches(context) >= 1;
    }

    public static void setCartoonTotal(Context context, int cartoonTotal) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putInt("_cartoontotal", cartoonTotal).commit();
    }

    public static void setFeatureIndex(Context context, int featureIndex) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), 0).edit();
        editor.putInt("feature_index", featureIndex);
        editor.commit();
    }

    /**
     * Stored under "last_notif_date", which is a different key from the collections date above.
     */
    public static void setLastNotifDate(Context context, long date) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), 0).edit();
        editor.putLong("last_notif_date", date);
        editor.commit();
    }

    public static void setLastCollectionsDate(Context context, long date) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putLong("last_collections_date", date).commit();
    }

    public static void setLaunchNumber(Context context, int launchNumber) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putInt(launchNumberKey, launchNumber).commit();
    }

    public static void setTotalAiCut(Context context, int totalAiCut) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putInt("total_ai_cut", totalAiCut).commit();
    }

    public static void setPopupAsked(Context context, boolean isAsked) {
        context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit().putBoolean("_popipask", isAsked).commit();
    }

    /**
     * Passing null removes the key from SharedPreferences, so getProductId returns null again.
     */
    public static void setProductId(Context context, String productId) {
        context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit().putString("_product_d", productId).commit();
    }

    /**
     * Written under "_rating"; ServerConfigTask sets it from the "rating" field of the reply.
     */
    public static void setRating(Context context, boolean rating) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putBoolean("_rating", rating).commit();
    }

    public static void setRewarded(Context context, boolean isRewarded) {
        context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit().putBoolean("_reward", isRewarded).commit();
    }

    public static void setServerCall(Context context, boolean isServerCall) {
        context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit().putBoolean("_serverCall", isServerCall).commit();
    }

    public static void setWatermark(Context context, boolean hasWatermark) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putBoolean("_watermark", hasWatermark).commit();
    }

    public static void incrementWebSearchLaunches(Context context) {
        // Adds one to the stored count, which starts at 0 when no value exists, so the first call
        // stores 1.
        int webSearchLaunches = getWebSearchLaunches(context) + 1;
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putInt("web_search_launches", webSearchLaunches).commit();
    }
}
