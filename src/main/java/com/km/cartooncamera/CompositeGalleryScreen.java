/*
 * Activity where the user picks the source photo for a cartoon feature, then hands the chosen
 * image's path back to the screen that started it. setupPreview picks a preview drawable from the
 * "extra_feature_type" string extra, wires the gallery button and fills a horizontal strip of
 * recent picks. Camera shots (request 400) and gallery picks (request 112) both come back through
 * onActivityResult and are copied by ImageCopyTask. The task's callback returns the copied file's
 * absolute path under "imagePath" and closes the screen, while a recent pick returns its path at
 * once. cameraImageUri is the state shared between launchCamera and onActivityResult, and it is
 * kept across recreation.
 */
package com.km.cartooncamera;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.ads.AdController;
import app.core.cartoon.gallery.adapter.RecentPhotosAdapter;
import app.cartoon.media.ImageCopyTask;
import app.cartoon.media.PermissionUtils;
import app.cartoon.media.StoragePaths;
import app.core.imaging.ImageLoader;
import app.imageutil.ImageUtils;
import app.core.util.image.PhotoPickerUtils;

import java.io.File;
import java.util.Arrays;

public class CompositeGalleryScreen extends AppCompatActivity {

    /**
     * MediaStore row created by launchCamera; the camera writes the photo here, so
     * onActivityResult reads this field for request 400 instead of the returned intent.
     */
    public Uri cameraImageUri;

    static {
        // Enable vector drawable support
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The value strings are the same ones setupPreview switches on, and toString returns that
     * value, so CARTOON_FACE gives "1" and shows preview_cartoon.
     */
    public enum FeatureType {
        PRINCESS_PHOTO("2"),
        CARTOON_FACE("1"),
        REALISTIC_CARTOON("0");

        public String value;

        FeatureType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A camera capture still running when the system recreated the screen writes here.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_composite_selection);
        setupPreview();
        // Shows an interstitial on opening only when one is already loaded; it never waits for
        // one.
        if (AdController.isInterstitialReady(getApplication())){
            AdController.showInterstitial();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate, or a capture made across recreation is
        // lost.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Looks up the MIME type from the path's extension, so "…/Name123.jpg" gives "jpg" and then
     * "image/jpeg"; the result is null when the map has no entry.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        if (AdController.isInterstitialReady(getApplication())){
            AdController.showInterstitial();
        }
        super.onBackPressed();
    }


    /**
     * The selected path goes straight to returnImagePath with no copy; initialPhotoUri is not
     * used.
     */
    private void onRecentPhotoSelected(String selectedPhotoUri, String initialPhotoUri) {
        returnImagePath(selectedPhotoUri);
    }

    // Event handler for gallery button click
    private void onGalleryClick(View view) {
        pickFromGallery();
    }

    private void onOpenSettingsClick(View view) {
        ImageUtils.openAppSettings(this);
    }

    /**
     * A failed copy returns nothing and leaves the screen open, as a cancelled pick does.
     */
    private void onPhotoProcessed(Uri resultUri, File processedPhoto, boolean copied) {
        if (copied) {
            returnImagePath(processedPhoto.getAbsolutePath());
        }
    }

    /**
     * Builds one adapter entry per file in recentPicksDir, in listFiles order, and hides the whole
     * recent section when the folder is missing or empty.
     */
    public final void loadRecentPhotos() {
        RecyclerView recentPhotosView = findViewById(R.id.rv_recent_photos);
        final StoragePaths storagePaths = StoragePaths.create(this);
        File recentDirectory = new File(storagePaths.recentPicksDir);

        boolean hasRecentPhotos = false;

        if (recentDirectory.exists() && recentDirectory.isDirectory()) {
            File[] recentFiles = recentDirectory.listFiles();

            if (recentFiles.length > 0) {
                recentPhotosView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                RecentPhotosAdapter adapter = new RecentPhotosAdapter(
                        this,
                        Arrays.asList(recentFiles),
                        (selectedPhotoUri, initialPhotoUri) -> onRecentPhotoSelected(selectedPhotoUri, initialPhotoUri)
                );

                recentPhotosView.setAdapter(adapter);
                hasRecentPhotos = true;
            }
        }

        // Still false when the folder is absent, is not a directory, or has zero files.
        if (!hasRecentPhotos) {
            findViewById(R.id.ll_recent_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The file name is the app name followed by the current time in milliseconds plus ".jpg".
     * Below Q the path under ImageUtils.getCameraFolder goes into the DATA column, so the
     * MediaStore row points at that file. From Q on, the path serves only for the MIME lookup.
     */
    public void launchCamera() {
        try {
            String baseName = getString(R.string.app_name) + System.currentTimeMillis();

            File destination = new File(StoragePaths.create(this).cameraOutputDir, baseName + ".jpg");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                destination = new File(ImageUtils.getCameraFolder(this), baseName + ".jpg");
            }

            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // When no camera app can handle the intent, nothing starts and cameraImageUri keeps
            // its old value.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                ContentValues values = new ContentValues(2);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.DATA, destination.getAbsolutePath());
                }
                values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(destination.getAbsolutePath()));
                // The row must exist before the camera starts, because its URI is passed as
                // EXTRA_OUTPUT; the grant flags let the camera app write to it.
                cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver().notifyChange(cameraImageUri, null);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(cameraIntent, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Pick from gallery
    public final void pickFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");

        //Check if photos app installed
        if (ImageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !PhotoPickerUtils.shouldSkipPhotosApp(this)) {
            photoPickerIntent.setPackage("com.google.android.apps.photos");
        }

        //Try to invoke the intent.
        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent, 112);
        }
    }

    /**
     * The answer to a permission request arrives in onRequestPermissionsResult with the same
     * requestCode. When a rationale is due, a snackbar asks first and its action makes the
     * request.
     */
    public final void requestStoragePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.permissions_not_granted_rw), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(CompositeGalleryScreen.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                }).show();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
        } else {
            // When permission is already held, the camera opens straight away with code 400,
            // whatever requestCode was passed.
            handleCameraRequest(400);
        }
    }

    /**
     * Only code 400 does anything, by launching the camera; any other code is ignored.
     */
    public final void handleCameraRequest(int requestCode) {
        switch (requestCode) {
            case 400: {
                launchCamera();
            }
            break;
        }
    }

    /**
     * The caller reads the "imagePath" extra; finishing here means each selection returns exactly
     * one result.
     */
    public final void returnImagePath(String imagePath) {
        Intent resultData = new Intent();
        resultData.putExtra("imagePath", imagePath);
        setResult(RESULT_OK, resultData);
        finish();
    }
    public final void setupPreview() {
        String featureType = getIntent().getStringExtra("extra_feature_type");
        View galleryView = findViewById(R.id.layout_gallery_view);
        ImageView preview = findViewById(R.id.image_preview);
        // "0", "1" and "2" each load their own preview drawable; any other string leaves the
        // preview empty.
        switch (featureType) {
            case "0":
                ImageLoader.with(preview).
                        load(R.drawable.preview_realistic).
                        into(preview);
                break;
            case "1":
                ImageLoader.with(preview).
                        load(R.drawable.preview_cartoon).
                        into(preview);
                break;
            case "2":
                ImageLoader.with(preview).
                        load(R.drawable.preview_princess).
                        into(preview);

                break;
        }
        galleryView.setOnClickListener(view -> onGalleryClick(view));

        TextView privacyPolicy = findViewById(R.id.txt_privacy_policy);
        // Makes links in the privacy policy text open when tapped.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        loadRecentPhotos();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen without setting a result.
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 400: {
                // For code 400, access is checked again through PermissionUtils rather than read
                // from grantResults. If it is denied, an indefinite snackbar offers a way into the
                // app's settings.
                if (PermissionUtils.hasStoragePermission(getApplicationContext())) {
                    launchCamera();
                } else {
                    Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.permissions_not_granted_rw), Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, view -> onOpenSettingsClick(view)).show();
                }
            }
            break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public final void processImage(Uri sourceUri) {
        // The copy runs as a task; onPhotoProcessed returns the copied file's path only when
        // copied is true.
        new ImageCopyTask(this, sourceUri, true, (resultUri, processedPhoto, copied) -> onPhotoProcessed(resultUri, processedPhoto, copied)).execute();
    }

    public void onCloseClick(View view) {
        finish();
    }

    public void onCameraClick(View view) {
        // From Q on, the camera opens without asking for storage permission, because launchCamera
        // then writes no DATA path. Older versions go through requestStoragePermission first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            launchCamera();
        } else {
            requestStoragePermission(400);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, so cancelling the camera or gallery leaves
        // this screen open.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 400:
                        // With EXTRA_OUTPUT set, the camera's result carries no image, so the URI
                        // kept from launchCamera is the source.
                        if (cameraImageUri != null) {
                            processImage(cameraImageUri);
                        }
                        break;

                    case 112:
                        // The picked image's URI comes from getData(). Without data, the result is
                        // set to cancelled, but the screen is not finished.
                        if (data != null) {
                            processImage(data.getData());
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
