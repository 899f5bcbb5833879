/*
 * Holds the drawable names of a stroke effect's texture and background, kept as resource names
 * rather than ids.
 */
package app.cartoon.model;

/**
 * A stroke painting: two bundled drawables named by their resource names, the stroke texture
 * and the background of the same number, masked with the cut-out.
 */
public class StrokeItem extends EffectItem {
    private String strokeName;
    private String backgroundName;

    /**
     * Feeds getTextureName; the method names differ but the field is the same.
     */
    public void setStrokeName(String strokeName) {
        this.strokeName = strokeName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    /** The stroke texture's drawable name, e.g. "stroke_001". */
    public String getTextureName() {
        return strokeName;
    }

    /** The background's drawable name, e.g. "stroke_bg_001". */
    public String getBackgroundName() {
        return backgroundName;
    }
}
