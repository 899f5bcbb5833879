/*
 * Shows and hides a blocking progress dialog for one activity; show builds a new Dialog each time,
 * and dismiss closes the most recent one.
 */
package app.cartoon.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.km.cartooncamera.R;

/**
 * A modal spinner with a message, shown while a long task runs.
 */
public class LoadingDialog {
    public Activity activity;
    public Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog with the given message; Back and outside touches cannot close it.
     */
    public void show(String message) {
        // A finishing activity cannot show a dialog, so show returns and dialog keeps its earlier
        // value.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent because the dialog supplies its own window.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_loading_message)).setText(message);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closes the dialog if it is showing.
     */
    public void dismiss() {
        // Any exception from dismissing is logged and swallowed, so callers never fail here.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("KM", "LoadingDialog dismiss", e);
        }
    }
}
