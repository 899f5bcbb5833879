/*
 * Tells the user that no face was found in the chosen photo, shows that photo from the
 * "image_path" extra and offers to pick another. The reselect button returns RESULT_OK to the
 * caller, while back and the toolbar home button leave through onBackPressed. Both opening the
 * screen and leaving it show an interstitial when one is ready.
 */
package com.km.cartooncamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdController;
import app.core.imaging.ImageLoader;

public class NoHumanFaceScreen extends AppCompatActivity {

  private void onReselectClicked(View view) {
    // RESULT_OK here means the user asked to choose another photo. Leaving by back gives the
    // caller the default result instead.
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
    setContentView(R.layout.activity_no_human_face_screen);

    ImageView ivNoFaceIndicator = findViewById(R.id.iv_no_human_face);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    // The image loads only when the extra is present, so the indicator keeps its layout content
    // otherwise.
    if (getIntent()!=null && getIntent().hasExtra("image_path")) {
      ImageLoader.with(ivNoFaceIndicator).load(getIntent().getStringExtra("image_path")).into(ivNoFaceIndicator);
    }
    findViewById(R.id.btn_reselect_photo).setOnClickListener((v) -> onReselectClicked(v));

    if (AdController.isInterstitialReady(getApplication())) {
      AdController.showInterstitial();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home is sent through onBackPressed so it shows the same interstitial as the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
