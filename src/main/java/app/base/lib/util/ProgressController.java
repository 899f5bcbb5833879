/*
 * Inflates a progress panel into the given layout and maps a (progress, step) pair onto one bar or
 * three. Callers advance with setProgress and end with finish or cancel. Both of those hide the
 * layout and clear the flag that isProcessing reports. Nothing sets processing back to true, so
 * each run needs a new instance.
 */
package app.base.lib.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.cartooncamera.R;

import app.ids.LayoutIds;
import app.ids.StringIds;

/**
 * The three-step progress panel (analyzing, cartoonizing, cloud processing) shown in a screen's
 * process layout while a photo is processed. Paid users see one bar for the whole run with the
 * current step's name (single_step_layout); others see the three steps (multi_step_layout).
 */
public class ProgressController {
    /**
     * Indexed by step - 1, so step must be 1 to 3.
     */
    private static final int[] STEP_LABELS = {StringIds.lbl_analyzing_photo_step,
            StringIds.cartoonizing_your_photo, StringIds.cloud_photo_processing};

    private final LinearLayout processLayout;
    private final ProgressBar[] stepBars;
    private final TextView stepLabel;
    /**
     * Starts true because construction itself begins a run.
     */
    private boolean processing = true;

    /**
     * Fills processLayout with the panel, shows it at step 1 and starts processing. featureType is
     * the effect being made; the panel reads the same for every effect.
     */
    public ProgressController(Activity activity, LinearLayout processLayout, boolean paid, String featureType) {
        this.processLayout = processLayout;
        // Removes any panel from an earlier run before inflating the new one.
        processLayout.removeAllViews();
        View panel = activity.getLayoutInflater().inflate(
                paid ? LayoutIds.single_step_layout : LayoutIds.multi_step_layout, processLayout, true);
        // The null check in setProgress allows layouts without this label.
        stepLabel = panel.findViewById(R.id.tv_step_label);
        stepBars = paid ? new ProgressBar[]{panel.findViewById(R.id.pb_step1)}
                : new ProgressBar[]{panel.findViewById(R.id.pb_step1), panel.findViewById(R.id.pb_step2),
                panel.findViewById(R.id.pb_step3)};
        setProgress(0, 1);
        processLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows step (1-3) at progress (0-100, more counts as 100) with the earlier steps full. The
     * single bar runs 0-300 over the three steps.
     */
    public void setProgress(int progress, int step) {
        // Example: progress 40 at step 2 gives total 140. The three bars get 140, 40 and -60,
        // shown as full, 40 and empty. The single bar shows 140 of 300.
        int total = (step - 1) * 100 + Math.min(progress, 100);
        // Each three-step bar takes its own 100 of the total; ProgressBar clamps to 0..max.
        for (int i = 0; i < stepBars.length; i++) {
            stepBars[i].setProgress(total - i * 100);
        }
        if (stepLabel != null) {
            // The label names the current step on both panel kinds.
            stepLabel.setText(STEP_LABELS[step - 1]);
        }
    }

    /** Shows every step done, ends processing and hides the panel. */
    public void finish() {
        // Total 300 fills every bar before the panel is hidden.
        setProgress(100, 3);
        processing = false;
        processLayout.setVisibility(View.GONE);
    }

    /** Resets the steps to the start, ends processing and hides the panel. */
    public void cancel() {
        // Total 0 empties every bar.
        setProgress(0, 1);
        processing = false;
        processLayout.setVisibility(View.GONE);
    }

    /** True from construction until finish or cancel. */
    public boolean isProcessing() {
        return processing;
    }
}
