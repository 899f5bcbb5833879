/*
 * Re-exports the resource ids of the AI cut screen's views and its save menu item as plain
 * constants. Screen code can then refer to this class instead of the generated R class, and the
 * values always equal the R ids.
 */
package app.aicut.core;

import com.km.cartooncamera.R;

/**
 * Ids of the views in activity_aicut and the item of menu_aicut that AICutScreen uses.
 */
public final class IdIds {
    public static final int toolbar = R.id.toolbar;
    public static final int iv_response = R.id.iv_response;
    public static final int iv_progress = R.id.iv_progress;
    public static final int tv_process_msg = R.id.tv_process_msg;
    public static final int layoutErrorMsgs = R.id.layoutErrorMsgs;
    public static final int txtCounter = R.id.txtCounter;
    public static final int button_newImage = R.id.button_newImage;
    public static final int layout_cartoon_process = R.id.layout_cartoon_process;
    public static final int button_retry = R.id.button_retry;
    public static final int action_save_ai = R.id.action_save_ai;
}
