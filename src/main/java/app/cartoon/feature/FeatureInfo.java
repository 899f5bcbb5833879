/*
 * Plain mutable holder; its fields are set directly after construction.
 */
package app.cartoon.feature;

/** One app feature as promoted in a notification: its title, template id and icon drawable. */
public class FeatureInfo {
    public String title;
    public String templateId;
    public int iconResId;
}
