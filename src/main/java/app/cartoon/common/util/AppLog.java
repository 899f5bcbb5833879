/*
 * Holds the log tag shared by the app's Log calls.
 */
package app.cartoon.common.util;

public class AppLog {
    public static final String TAG = "KM";
}
