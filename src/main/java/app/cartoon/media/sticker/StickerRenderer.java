/*
 * Carries a target transform from the touch handler to a sticker: StickerTouchHandler fills it,
 * and the sticker reads it in setPosition, where the flags choose between scale and the separate
 * scales.
 */
package app.cartoon.media.sticker;

/**
 * A sticker's centre, scale and angle (radians), read from a sticker when a gesture starts and
 * handed back to it while the gesture runs. The flags say which values the sticker takes: one
 * uniform scale, separate x and y scales, and the angle.
 */
public class StickerRenderer {
    /**
     * Scales default to 1, so an unset renderer means no scaling.
     */
    public float x, y, scale = 1, scaleX = 1, scaleY = 1, angle;
    public boolean updateScale, updateScaleXY, updateAngle;

    public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
                    float scaleX, float scaleY, boolean updateAngle, float angle) {
        this.x = x;
        this.y = y;
        this.updateScale = updateScale;
        this.scale = scale;
        this.updateScaleXY = updateScaleXY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.updateAngle = updateAngle;
        this.angle = angle;
    }
}
