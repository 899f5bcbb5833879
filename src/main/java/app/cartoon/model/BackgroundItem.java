/*
 * Pairs a sprite sheet's path with its frame layout for animation.
 */
package app.cartoon.model;

import app.cartoon.media.EffectCatalog;

/**
 * An animated background: a sprite sheet downloaded from EffectCatalog.baseUrl and its frame
 * parameters (e.g. {11, 1, 10}: rows, columns, last frame index) for the sprite animator.
 */
public class BackgroundItem extends EffectItem {
    /**
     * Stored and returned as the same array, so a caller's later changes to it show here.
     */
    private int[] spriteInfo;

    public void setSpriteInfo(int[] spriteInfo) {
        this.spriteInfo = spriteInfo;
    }

    public int[] getFrameParams() {
        return spriteInfo;
    }

    /**
     * The sprite sheet's URL. Its downloaded copy is FileDownloader.getTempFile(context,
     * getSource()), which exists before the editor starts the animation.
     */
    public String getSource() {
        // E.g. a path of bg1.png gives EffectCatalog.baseUrl followed by bg1.png.
        return EffectCatalog.baseUrl + getPath();
    }
}
