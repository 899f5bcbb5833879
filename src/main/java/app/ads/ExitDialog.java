/*
 * Shows a modal exit prompt that cannot be cancelled. It has no title and a transparent window
 * background, and it is sized to 90% of the screen in each dimension. Its content is one of two
 * layouts, picked at random, with a native ad placed through NativeAdHelper.showNextAd into the
 * adViewBottom container. Exit dismisses the dialog and finishes the activity; cancel only
 * dismisses it.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import java.util.Random;

public class ExitDialog {

    public static int randomExitLayout(){
        int exit_layouts[]=new int[]{LayoutIds.enddialog,LayoutIds.enddialog2};
        Random random = new Random();
        // nextInt(2) yields 0 or 1, so each of the two layouts is picked with equal chance.
        int index = random.nextInt(2);
        return exit_layouts[index];
    }

    public static void show(final Activity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Example: a 1080×1920 display gives a 972×1728 dialog; the cast truncates any fraction.
        layoutParams.width = (int) (width * 0.90f);
        layoutParams.height = (int) (height * 0.90f);

        dialog.show();
        // The size is applied to the window after the first show call.
        dialog.getWindow().setAttributes(layoutParams);

        // The content view must be set before the findViewById lookups below, because both layouts
        // must contain the adViewBottom, btn_exit and btn_cancel ids.
        dialog.setContentView(randomExitLayout());

        FrameLayout nativeAdLayout =dialog.findViewById(ViewIds.adViewBottom);
        NativeAdHelper.showNextAd(nativeAdLayout,activity);


        Button btnexit = dialog.findViewById(ViewIds.btn_exit);
        Button btncancel = dialog.findViewById(ViewIds.btn_cancel);

        btnexit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }

        });

        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }


}
