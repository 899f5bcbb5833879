/*
 * Mutable holder of crop window settings; defaults give a 1:1 rectangle whose ratio is not fixed,
 * since fixAspectRatio starts false.
 */
package app.shared.cartoon.cropper;

import android.util.Pair;

import com.km.cartooncamera.cropperlibrary.cropper.CropImageView;

/**
 * Crop window settings: whether the ratio is fixed, the ratio (width, height) and the shape.
 */
public class CropOptions {
    public boolean fixAspectRatio;
    public Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
}
