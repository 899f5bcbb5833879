/*
 * Serializable record of one saved creation, so it can be written out with Java serialization;
 * every field is final and set once in the constructor.
 */
package app.cartoon.model;

import java.io.Serializable;

/**
 * One saved creation in the history: the photo it was made from, the saved file, whether that
 * file is a GIF and whether it carries the watermark.
 */
public class CreationItem implements Serializable {
    /**
     * A fixed version id keeps serialized items readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String originalPath;
    private final String creationPath;
    private final boolean isVideo;
    private final boolean isWatermarked;

    public CreationItem(String originalPath, String creationPath, boolean isGif, boolean isWatermarked) {
        this.originalPath = originalPath;
        this.creationPath = creationPath;
        // The isGif argument is kept in isVideo, and isGif returns it.
        this.isVideo = isGif;
        this.isWatermarked = isWatermarked;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCreationPath() {
        return creationPath;
    }

    public boolean isGif() {
        return isVideo;
    }

    public boolean isWatermarked() {
        return isWatermarked;
    }
}
