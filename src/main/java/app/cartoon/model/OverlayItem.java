package app.cartoon.model;

/**
 * A frame drawn over the image: a PNG loaded from EffectCatalog.baseUrl + getPath(), with a
 * remote thumbnail.
 */
public class OverlayItem extends EffectItem {
}
