/*
 * Makes one user-picked local file both the thumbnail and the background, overriding getUrl so the
 * list loads it from disk instead of from the remote base.
 */
package app.cartoon.model;

/**
 * A background picked by the user and copied to the backgrounds folder; its thumbnail is that
 * local file.
 */
public class CustomBackgroundItem extends EffectItem {
    private String filePath;
    private boolean builtIn;

    /** The thumbnail is the local file itself, not a file under EffectCatalog.baseUrl. */
    @Override
    public String getUrl() {
        return filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Writes the same field as setFilePath; whichever is called last wins.
     */
    public void setImagePath(String imagePath) {
        this.filePath = imagePath;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }
}
