/*
 * Shows a non-cancelable, untitled dialog with the process_dialog layout as soon as it is
 * constructed; the instance must be kept so dismiss can close it.
 */
package app.cartoon.media;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.km.cartooncamera.R;

public class ProcessDialog {
    public Dialog dialog;
    public Activity activity;

    public ProcessDialog(Activity activity) {
        this.activity = activity;
        show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Each call builds a new Dialog and overwrites the field, so dismiss only closes the most
     * recent one.
     */
    public final void show() {
        dialog = new Dialog(activity, R.style.TranslucentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.process_dialog, null);
        dialog.setContentView(view);

        dialog.setCancelable(false);
        dialog.show();
    }
}
