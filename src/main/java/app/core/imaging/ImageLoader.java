/*
 * Wraps Glide.with so callers get a RequestManager without naming Glide; the two pairs of methods
 * do the same job for a Context or a View.
 */
package app.core.imaging;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's one entry to Glide: each call returns the request manager bound to the given
 * context or view.
 */
public final class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /**
     * A view-bound manager follows the lifecycle of the view's host.
     */
    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    public static RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }

    public static RequestManager getRequestManagerFor(View view) {
        return Glide.with(view);
    }
}
