/*
 * show builds and shows an AlertDialog and routes its buttons and cancel to the listener. It
 * stores nothing itself, so callers record the answer through Consent. Consent keeps a single
 * boolean in private shared preferences and reads false until one is saved.
 */
package lib.shared.common.util;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.km.cartooncamera.R;

/**
 * Asks the user to agree that the photo is sent to the server and stored for processing. Exactly
 * one listener callback runs: onAccept, onDecline, or onDismiss when the dialog is cancelled.
 */
public class StorageDialog {

    public interface StorageDialogListener {
        void onAccept();

        void onDecline();

        void onDismiss();
    }

    /**
     * Needs a live activity on the UI thread and a non-null listener, since every callback calls
     * it without a check.
     */
    public static void show(Activity activity, final StorageDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.storage_dialog_title)
                .setMessage(R.string.storage_dialog_message)
                .setPositiveButton(R.string.lbl_accept, (d, w) -> listener.onAccept())
                .setNegativeButton(R.string.lbl_decline, (d, w) -> listener.onDecline())
                .setOnCancelListener(d -> listener.onDismiss())
                .show();
    }

    /** Remembers the user's answer in the app's preferences file. */
    public static class Consent {
        private static final String KEY = "storage_accepted";

        public static boolean isAccepted(Context context) {
            // The preferences file is named after the app_name string, so both methods must keep
            // using that name; before any answer it reads false.
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean(KEY, false);
        }

        public static void setAccepted(Context context, boolean accepted) {
            // commit writes synchronously, so the value is stored by the time this returns.
            context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean(KEY, accepted).commit();
        }
    }
}
