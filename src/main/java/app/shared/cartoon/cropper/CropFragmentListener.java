/*
 * Lets the crop fragment call back its host without knowing the host's type.
 */
package app.shared.cartoon.cropper;

/**
 * Host of a CropImageFragment: told when the fragment's view is ready and when a crop is done.
 */
public interface CropFragmentListener {
    void onCropFragmentReady(CropImageFragment cropFragment);

    void onCropFinished();
}
