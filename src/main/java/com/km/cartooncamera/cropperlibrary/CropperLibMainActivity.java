/*
 * Hosts CropImageFragment and adjusts its crop options from the intent extras and from the ratio
 * and shape controls. onCreate commits the fragment, which is then handed back through
 * onCropFragmentReady and given the source image. applyCropOptions and the click handlers change
 * the shared cropOptions and push them to the fragment each time. Images picked through the picker
 * result come in through onActivityResult. When read permission is needed, the URI is kept in
 * sourceUri until onRequestPermissionsResult grants access. A finished crop returns RESULT_OK.
 */
package com.km.cartooncamera.cropperlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdController;
import app.shared.cartoon.cropper.CropFragmentListener;
import app.shared.cartoon.cropper.CropImageFragment;
import app.shared.cartoon.cropper.CropMode;
import app.shared.cartoon.cropper.CropOptions;

import com.km.cartooncamera.R;
import com.km.cartooncamera.cropperlibrary.cropper.CropImage;
import com.km.cartooncamera.cropperlibrary.cropper.CropImageView;

public class CropperLibMainActivity extends AppCompatActivity implements CropFragmentListener {

  public CropImageFragment cropFragment;
  /**
   * Created up front so the ratio and shape handlers have options to edit before applyCropOptions
   * replaces them.
   */
  public CropOptions cropOptions =new CropOptions();
  public String title;
  public String ratioString;
  public boolean rectMode;
  public boolean ovalMode;

  /**
   * Both stay 1 unless the intent supplies another value, and 1 by 1 is treated as "no explicit
   * ratio".
   */
  public int aspectWidth=1;
  public int aspectHeight=1;

  /**
   * Holds either the intent's data URI or a picked URI that is waiting for permission.
   */
  public Uri sourceUri;

  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  public static void setLandscapeOrientation(Activity activity) {
    // Called in onCreate before setContentView, so the layout is created in landscape.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  public void onCropFragmentReady(CropImageFragment cropFragment) {
    this.cropFragment=cropFragment;
    // The fragment receives the source image as soon as it reports ready. Every later call that
    // uses cropFragment depends on this assignment.
    cropFragment.setImageUri(sourceUri);
  }

  /**
   * Uses this.cropFragment, so it must run after onCropFragmentReady has set it.
   */
  public void applyCropOptions(CropOptions cropOptions) {
    this.cropOptions=cropOptions;
    aspectWidth = getIntent().getIntExtra("ASPECT_WIDTH", 1);
    aspectHeight = getIntent().getIntExtra("ASPECT_HEIGHT", 1);
    // Explicit width and height take priority over the ratio string. For example, 3 and 2 fixes
    // the ratio at 3:2 and hides the ratio bar. An explicit 1 by 1 is not told apart from the
    // default, so it falls through to the ratio string.
    if (aspectWidth!=1 || aspectHeight!=1) {
      findViewById(R.id.layout_ratio).setVisibility(View.GONE);
      this.cropOptions.fixAspectRatio=true;
      this.cropOptions.aspectRatio=new Pair<>(aspectWidth,aspectHeight);
      this.cropFragment.setOptions(this.cropOptions);
    } else {
      ratioString = getIntent().getStringExtra("extra_cropper_ratio");
      // Any ratio string hides the bar and fixes the ratio. A value other than the four listed or
      // FREE keeps whatever aspectRatio the options already held.
      if (ratioString != null) {
        findViewById(R.id.layout_ratio).setVisibility(View.GONE);
        this.cropOptions.fixAspectRatio = true;
        switch (ratioString) {
          case "1:1":
            this.cropOptions.aspectRatio = new Pair<>(1, 1);
            break;
          case "4:3":
            this.cropOptions.aspectRatio = new Pair<>(4, 3);
            break;
          case "16:9":
            this.cropOptions.aspectRatio = new Pair<>(16, 9);
            break;
          case "9:16":
            this.cropOptions.aspectRatio = new Pair<>(9, 16);
            break;
          case "FREE":
            this.cropOptions.fixAspectRatio = false;
            break;
        }
        this.cropFragment.setOptions(this.cropOptions);
      }
    }
    rectMode = getIntent().getBooleanExtra("extra_cropper_rect",false);
    ovalMode = getIntent().getBooleanExtra("extra_cropper_oval",false);

    // The oval shape applies only when the rectangle flag is off, so setting both extras keeps the
    // default shape.
    if (!rectMode && ovalMode) {
      this.cropOptions.cropShape = CropImageView.CropShape.OVAL;
      this.cropFragment.setOptions(this.cropOptions);
    }

    if (AdController.isInterstitialReady(getApplication())) {
      AdController.showInterstitial();
    }
  }

  public final void addCropFragment(CropMode cropMode) {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    CropImageFragment cropImageFragment = CropImageFragment.newInstance(cropMode);
    cropImageFragment.setListener(this);
    FragmentTransaction transaction=supportFragmentManager.beginTransaction();
    // replace leaves one crop fragment in the container even if this is called again.
    transaction.replace(R.id.container1,cropImageFragment);
    transaction.commit();
  }

  public void onClick(View target) {
    int id = target.getId();
    // All highlights are cleared before the tapped control is marked, so only one ratio stays
    // highlighted.
    resetRatioHighlights();
    // The ratio is fixed by default, and only the free-size control turns it off. An unknown id
    // keeps the previous aspectRatio while fixing it.
    cropOptions.fixAspectRatio=true;
    if (id == R.id.textview_onebyone) {
      findViewById(R.id.textview_onebyone).setBackgroundResource(R.drawable.bg_roundrect);
      cropOptions.aspectRatio = new Pair<>(1, 1);
    } else if (id == R.id.textview_foutbythree) {
      findViewById(R.id.textview_foutbythree).setBackgroundResource(R.drawable.bg_roundrect);
      cropOptions.aspectRatio = new Pair<>(4, 3);
    } else if (id == R.id.textview_free_size) {
      findViewById(R.id.textview_free_size).setBackgroundResource(R.drawable.bg_roundrect);
      cropOptions.fixAspectRatio = false;
    } else if (id == R.id.textview_sixtinbynine) {
      findViewById(R.id.textview_sixtinbynine).setBackgroundResource(R.drawable.bg_roundrect);
      cropOptions.aspectRatio = new Pair<>(16, 9);
    } else if (id == R.id.textview_ninebysixtin) {
      findViewById(R.id.textview_ninebysixtin).setBackgroundResource(R.drawable.bg_roundrect);
      cropOptions.aspectRatio = new Pair<>(9, 16);
    }
    cropFragment.setOptions(cropOptions);
  }

  public final void resetRatioHighlights() {
    findViewById(R.id.textview_onebyone).setBackgroundColor(Color.TRANSPARENT);
    findViewById(R.id.textview_foutbythree).setBackgroundColor(Color.TRANSPARENT);
    findViewById(R.id.textview_free_size).setBackgroundColor(Color.TRANSPARENT);
    findViewById(R.id.textview_sixtinbynine).setBackgroundColor(Color.TRANSPARENT);
    findViewById(R.id.textview_ninebysixtin).setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * The activity is finished before the fragment is told to cancel the crop.
   */
  public void onClickBackButton(View v) { finish(); cropFragment.cancelCrop(); }

  public void onClickCropDone(View v) {
    // The crop result comes back through onCropFinished.
    cropFragment.cropImage();
  }

  public void onClickHorizontalFlip(View v) { cropFragment.flipHorizontally(); }

  public void onClickVerticalFlip(View v) { cropFragment.flipVertically(); }

  public void onClickRotate(View v) { cropFragment.rotateImage(); }

  public void onClickShapeRectangle(View v) {
    cropOptions.cropShape = CropImageView.CropShape.RECTANGLE;
    cropFragment.setOptions(cropOptions);
  }

  public void onClickShapeOval(View v) {
    cropOptions.cropShape = CropImageView.CropShape.OVAL;
    cropFragment.setOptions(cropOptions);
  }

  @SuppressLint("NewApi")
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 200 is the picker result. A picked image that needs read permission is parked
    // in sourceUri, and permission is requested under code 201.
    if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
      Uri imageUri = CropImage.getPickImageResultUri(this, data);
      if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
        sourceUri=imageUri;
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},201);
      } else {
        cropFragment.setImageUri(imageUri);
      }
    }
  }

  @Override
  public void onCropFinished() {
    // The caller receives RESULT_OK with no data, so any cropped image must be passed on some
    // other way.
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void onBackPressed() {
    if (AdController.isInterstitialReady(getApplication())) {
      AdController.showInterstitial();
    }
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent().getBooleanExtra("IS_LANDSCAPE",false)) {
      CropperLibMainActivity.setLandscapeOrientation(this);
    }
    setContentView(R.layout.cropper_activity);
    sourceUri = getIntent().getData();

    Toolbar toolbar = findViewById(R.id.actionbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);

    title = getIntent().getStringExtra("title name");
    if (getSupportActionBar()!=null && title!=null) {
      getSupportActionBar().setTitle(title);
    }

    getIntent().getIntExtra("icon for shape rotate", R.drawable.ic_rotate);
    // After a recreation the fragment manager restores the fragment, so a new one is added only on
    // a fresh start.
    if (savedInstanceState == null) {
      addCropFragment(CropMode.CUSTOM);
    }

    // The screen starts with free size highlighted and the ratio unlocked, to match the default
    // options.
    findViewById(R.id.textview_free_size).setBackgroundResource(R.drawable.bg_roundrect);
    cropOptions.fixAspectRatio = false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_crop, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.menu_done) {
      // The done menu item starts the same crop as the done button, passing a null view that
      // onClickCropDone never uses.
      onClickCropDone(null);
    }
    if (itemId == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The crop view is set up after onCreate, using the fragment already reported through
    // onCropFragmentReady.
    cropFragment.setupCropView();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 2011 leads to opening the picker once permission is granted. A denial only shows a
    // toast.
    if (requestCode == 2011) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        CropImage.openImagePicker(this);
      } else {
        Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
      }
    }
    if (requestCode == 201) {
      // Code 201 resumes loading the URI kept by onActivityResult, and only when it is still set
      // and the first permission was granted.
      if (sourceUri!= null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        cropFragment.setImageUri(sourceUri);
      } else {
        Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
      }
    }
  }
}
