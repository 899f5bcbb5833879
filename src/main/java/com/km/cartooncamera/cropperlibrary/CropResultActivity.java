/*
 * Shows a cropped image full-screen, taking it first from the bitmap that CropImageFragment keeps
 * in a static field and otherwise from the "URI" extra. Back and a tap on the image both release
 * that static bitmap before the activity closes.
 */
package com.km.cartooncamera.cropperlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import app.shared.cartoon.cropper.CropImageFragment;

import com.km.cartooncamera.R;

public final class CropResultActivity extends Activity {

  public AppCompatImageView resultImageView;

  static {
    // Runs once when the class loads, so vector drawables from resources can be used in this
    // activity's views.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Clears the shared static bitmap and recycles it, so it must not be used again anywhere else
   * once this returns.
   */
  public final void clearBitmapCache() {
    if (CropImageFragment.cachedBitmap != null) {
      // The view lets go of the bitmap first, so the exit transition never draws it recycled.
      resultImageView.setImageDrawable(null);
      CropImageFragment.cachedBitmap.recycle();
      CropImageFragment.cachedBitmap = null;
    }
  }

  @Override
  public void onBackPressed() {
    clearBitmapCache();
    super.onBackPressed();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_crop_result);
    this.resultImageView = findViewById(R.id.resultImageView);
    // The retained bitmap takes priority. When it is present, the URI extra is never read.
    Bitmap retainedBitmap = CropImageFragment.cachedBitmap;
    if (retainedBitmap != null) {
      this.resultImageView.setImageBitmap(retainedBitmap);
      return;
    }
    Uri uri = getIntent().getParcelableExtra("URI");
    if (uri != null) {
      this.resultImageView.setImageURI(uri);
    } else {
      // Reached when neither a cached bitmap nor a URI was supplied, leaving the view empty.
      Toast.makeText(this, getString(R.string.no_image_is_set_to_show), Toast.LENGTH_LONG).show();
    }
  }

  public void onImageViewClicked(View view) {
    // Tapping the image releases the cached bitmap exactly as the back button does, then closes.
    clearBitmapCache();
    finish();
  }
}
