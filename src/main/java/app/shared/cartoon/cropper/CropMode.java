/*
 * Lists the crop screen setups; CUSTOM is the only one.
 */
package app.shared.cartoon.cropper;

/**
 * How the crop screen is set up; CUSTOM takes ratio and shape from the crop options.
 */
public enum CropMode {
    CUSTOM
}
