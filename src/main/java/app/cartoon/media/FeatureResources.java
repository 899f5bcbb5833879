/*
 * Lists the title strings and icons of three features as parallel arrays, where the same index in
 * each refers to the same feature, plus a media type enum.
 */
package app.cartoon.media;

import com.km.cartooncamera.R;

public class FeatureResources {
    public static final int[] titleResIds = {
            R.string.lbl_ai_cut,
            R.string.lbl_model_maker,
            R.string.lbl_background
    };

    public static final int[] iconResIds = {
            R.drawable.ic_ai_cut,
            R.drawable.ic_stickers,
            R.drawable.ic_background
    };

    public enum MediaType {
        IMAGE,
        VIDEO,
        GIF
    }
}
