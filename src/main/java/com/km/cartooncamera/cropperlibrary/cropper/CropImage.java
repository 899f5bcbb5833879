/*
 * Helpers around the image chooser. openImagePicker starts it; on the result the caller gets the
 * URI with getPickImageResultUri, then asks isReadExternalStoragePermissionsRequired whether the
 * storage permission is needed before reading it.
 */
package com.km.cartooncamera.cropperlibrary.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Picking an image for the cropper: the chooser (request code 200) and reading its result.
 */
public final class CropImage {

    /**
     * The picked image's URI, or, when the result has none (a camera capture), the capture file
     * "pickImageResult.jpeg" in the external cache folder.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        // A result that carries a URI is used as is.
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        // Without a URI the result is taken to be this fixed cache file, so a capture must have
        // been saved under exactly this name in getExternalCacheDir.
        return Uri.fromFile(new File(context.getExternalCacheDir(), "pickImageResult.jpeg"));
    }

    /**
     * True on Android 6+ when READ_EXTERNAL_STORAGE is not granted and the URI cannot be opened
     * without it.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        // Runtime permissions start at Android 6 (M); below it, or when already granted, nothing
        // more is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            // Opening the stream is the test itself: a URI the app may already read opens without
            // the permission, and the stream is closed at once because only success matters.
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                stream.close();
            }
            return false;
        } catch (Exception e) {
            Log.e("KM", "Uri needs read permission: " + e);
            // Any failure to open counts as needing the permission, not only a SecurityException.
            return true;
        }
    }

    /** Opens a chooser of apps that can pick an image; the result arrives with request code 200. */
    public static void openImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The caller's onActivityResult must check for 200; the null title leaves the chooser's
        // title to the system.
        activity.startActivityForResult(Intent.createChooser(intent, null), 200);
    }
}
