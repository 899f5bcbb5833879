/*
 * Hosts a cropping view and moves the crop result into static fields that other screens read. The
 * host sets the listener before the view is created, and onViewCreated then reports the fragment
 * ready. setImageUri, setOptions and the edit methods use cropImageView, so they are meant for
 * after that point. cropImage writes the same bitmap to BackgroundHolder and cachedBitmap before
 * onCropFinished, so the listener can read either.
 */
package app.shared.cartoon.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.km.cartooncamera.R;
import com.km.cartooncamera.cropperlibrary.CropperLibMainActivity;
import com.km.cartooncamera.cropperlibrary.cropper.CropImageView;

import java.io.InputStream;

import app.base.cartoon.holder.BackgroundHolder;

/**
 * Holds the CropImageView. Cropping puts the result in BackgroundHolder.pendingBackground and
 * cachedBitmap, then tells the listener onCropFinished.
 */
public class CropImageFragment extends Fragment {

    /** The last cropped bitmap, shown by CropResultActivity. */
    public static Bitmap cachedBitmap;
    /**
     * Must be set before onViewCreated to receive onCropFragmentReady.
     */
    public CropFragmentListener listener;
    public CropImageView cropImageView;

    /**
     * The mode is stored by name under crop_mode in the arguments, so it survives re-creation of
     * the fragment.
     */
    public static CropImageFragment newInstance(CropMode cropMode) {
        CropImageFragment fragment = new CropImageFragment();
        Bundle args = new Bundle();
        args.putString("crop_mode", cropMode.name());
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(CropFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropImageView = view.findViewById(R.id.cropImageView);
        if (listener != null) {
            listener.onCropFragmentReady(this);
        }
    }

    /** Loads the image at uri, scaled down to at most 2048 px a side; a null uri is ignored. */
    public void setImageUri(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; no pixels are decoded.
            options.inJustDecodeBounds = true;
            InputStream in = requireContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits 2048. E.g. for 5000x3000: 5000/1
            // = 5000, 5000/2 = 2500, 5000/4 = 1250, so inSampleSize is 4 and the bitmap is
            // 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            // The first stream has been consumed, so the uri is opened again for the real decode.
            options.inJustDecodeBounds = false;
            in = requireContext().getContentResolver().openInputStream(uri);
            cropImageView.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
            in.close();
        } catch (Exception e) {
            // Failures are only logged, and the view keeps the image it had.
            Log.e("KM", "Crop image not loaded: " + uri, e);
        }
    }

    /** Applies ratio and shape to the crop window. */
    public void setOptions(CropOptions options) {
        // The fields are set before resetCropRect so the reset window uses the new ratio and
        // shape.
        cropImageView.fixAspectRatio = options.fixAspectRatio;
        cropImageView.aspectX = options.aspectRatio.first;
        cropImageView.aspectY = options.aspectRatio.second;
        cropImageView.setCropShape(options.cropShape);
        cropImageView.resetCropRect();
    }

    /** Hands the view's current options to the host screen, which applies the intent's settings. */
    public void setupCropView() {
        // Collects the view's current settings; nothing happens when the host is not a
        // CropperLibMainActivity.
        CropOptions options = new CropOptions();
        options.fixAspectRatio = cropImageView.fixAspectRatio;
        options.aspectRatio = new Pair<>(cropImageView.aspectX, cropImageView.aspectY);
        options.cropShape = cropImageView.cropShape;
        if (getActivity() instanceof CropperLibMainActivity) {
            ((CropperLibMainActivity) getActivity()).applyCropOptions(options);
        }
    }

    /** Crops, stores the result for the editor and the result screen, and reports it. */
    public void cropImage() {
        // Both static fields keep this bitmap after the fragment is gone, until a later crop
        // overwrites them.
        Bitmap cropped = cropImageView.getCroppedBitmap();
        BackgroundHolder.pendingBackground = cropped;
        cachedBitmap = cropped;
        if (listener != null) {
            listener.onCropFinished();
        }
    }

    /** Drops the loaded image; nothing is handed back. */
    public void cancelCrop() {
        // Does nothing when the view has not been created yet.
        if (cropImageView != null) {
            cropImageView.setImageBitmap(null);
        }
    }

    public void flipHorizontally() {
        cropImageView.flipImageHorizontally();
    }

    public void flipVertically() {
        cropImageView.flipImageVertically();
    }

    /** Turns the image 90 degrees clockwise. */
    public void rotateImage() {
        // The angle is given in degrees.
        cropImageView.rotateImage(90);
    }
}
