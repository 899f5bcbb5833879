/*
 * Counts app launches, schedules reminder alarms on the first launch and decides whether to show
 * an ad before opening MainActivity. Purchasers and first-time users go on at once. Everyone else
 * waits for either the ad-closed callback or a 5-second timer, whichever comes first. A flag makes
 * sure MainActivity is started once only.
 */
package com.km.cartooncamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdController;
import app.billing.BillingManager;
import app.cartoon.media.AlarmScheduler;

public class SplashScreen extends AppCompatActivity implements AdController.AdClosedListener {

  public int launchCount;
  /**
   * Set on the first navigation, so whichever of the ad callback and the timer fires second does
   * nothing.
   */
  public boolean navigatedToMain = false;

  public void goToMainActivity() {
    // A user who has left the splash screen is not sent on to the main screen.
    if (navigatedToMain || isFinishing()) {
      return;
    }
    navigatedToMain = true;

    Intent myIntent = new Intent(this, MainActivity.class);
    // MainActivity gets the launch count that was just stored.
    myIntent.putExtra("launchNumber", launchCount);
    startActivity(myIntent);
    finish();
  }

  public final int incrementLaunchCount() {
    String appTitle = getString(R.string.app_name);
    SharedPreferences sharedPrefs = getSharedPreferences(appTitle, MODE_PRIVATE);
    // The count is kept in preferences named after the app title and starts at 0, so the first
    // launch returns 1.
    int launchNum = sharedPrefs.getInt("launchNumber3", 0);
    launchNum++;
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putInt("launchNumber3", launchNum);
    // commit writes synchronously, so the new count is stored before it is used below.
    editor.commit();
    return launchNum;
  }

  @Override
  public void onAdClosed() {
    goToMainActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);

    launchCount = incrementLaunchCount();

    // Alarms are scheduled only on the very first launch, so they are not scheduled again on later
    // launches.
    if (launchCount==1) {
      AlarmScheduler.scheduleNextDay(getApplicationContext());
      AlarmScheduler.scheduleInTwoDays(getApplicationContext());
      AlarmScheduler.scheduleWeekly(getApplicationContext());
    }

    boolean isInAppPurchased = BillingManager.isInAppPurchased(this);
    // Launch 1 and any launch after a purchase skip the wait. Ads are still initialised, but
    // without this activity as the close listener.
    if (isInAppPurchased || launchCount < 2) {
      AdController.init(getApplication(), isInAppPurchased, null);
      goToMainActivity();
      return;
    }

    // A fallback so the user still moves on after 5000 ms if the ad never closes or never loads.
    new Handler().postDelayed(
      new Runnable() {
        @Override
        public void run() {
          goToMainActivity();
        }
      }, 5000);

    // Launches 2 and 3 get a 45000 ms ad interval. Launch 4 and later get 30000 ms.
    if (launchCount > 3) {
      AdController.adIntervalMs = 30000;
    } else {
      AdController.adIntervalMs = 45000;
    }
    AdController.init(getApplication(), BillingManager.isInAppPurchased(this), this);
  }
}
