/*
 * Base for every editor list entry: subclasses add their own asset data, and CustomBackgroundItem
 * overrides getUrl. A thumbnail comes from thumbResId unless thumbPath is set, and isNone marks
 * the entry that clears the effect.
 */
package app.cartoon.model;

import app.cartoon.media.EffectCatalog;

/**
 * One entry of an editor list: its thumbnail (a bundled drawable, or a file name under
 * EffectCatalog.baseUrl) and the path of the asset it applies. An item flagged empty means "none".
 */
public class EffectItem {
    private int thumbResId;
    private String thumbPath;
    private String path;
    private boolean empty;

    /** True for the "none" entry that starts every list. */
    public boolean isNone() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /** True when the thumbnail is loaded from getUrl rather than from getResId. */
    public boolean isRemote() {
        // Only thumbPath decides, so a resource id set alongside it is ignored by this check.
        return thumbPath != null;
    }

    /** The thumbnail's URL: its file name under EffectCatalog.baseUrl. */
    public String getUrl() {
        // E.g. a thumbPath of t1.png yields baseUrl followed by t1.png.
        return EffectCatalog.baseUrl + thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getResId() {
        return thumbResId;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    /** The asset's file name, downloaded from EffectCatalog.baseUrl + getPath(). */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Writes the same field as setPath.
     */
    public void setFileName(String fileName) {
        this.path = fileName;
    }
}
