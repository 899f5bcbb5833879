/*
 * Shows the paywall that appears when free uses run out, and returns to the caller with result
 * code 123 after a purchase or 124 after a watched reward video. onCreate reads the product id,
 * builds the bottom area and connects the billing client. Once connected, the SKU details are
 * queried and the price texts are filled from values that BillingManager has saved. A purchase or
 * restore comes back through onPurchasesUpdated, which records the response code and whether any
 * purchase was seen. BillingManager then processes the purchases, and
 * onAcknowledgePurchaseResponse uses that shared state to decide whether to save the purchase and
 * close.
 */
package com.km.cartooncamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdController;
import app.billing.BillingManager;
import app.billing.SkuCallback;
import app.cartoon.media.Prefs;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class NoFreeUsesScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
  /**
   * Built in initBillingClient and shared by the purchase, restore and SKU query calls, so none of
   * them may run before onCreate has finished.
   */
  public BillingClient billingClient;
  public String productId;

  public MaterialCardView bottomIapContainer;

  /**
   * The last code seen in onPurchasesUpdated, passed on to the purchase report that
   * onAcknowledgePurchaseResponse sends.
   */
  public int billingResponseCode;
  /**
   * Set only when a purchase update delivers a non-empty list, and it is never cleared. Once set,
   * any later acknowledgement counts as a success.
   */
  public boolean purchaseFound;


  /**
   * Result 124 lets the caller tell this exit apart from the purchase exit (123) and from a plain
   * back press.
   */
  private void finishAsCancelled() {
    setResult(124);
    finish();
  }

  /**
   * The screen closes only from the reward ad's completion callback, so the caller gets result 124
   * only after that callback has run.
   */
  private void onWatchVideoClicked(View view) {
    AdController.showRewardAd(1, NoFreeUsesScreen.this, () -> {
      { finishAsCancelled(); }
    });
  }

  private void onStartFreeTrialClicked(View view) {
    // The result arrives later in onPurchasesUpdated, because this activity is both the activity
    // and the listener passed in.
    BillingManager.launchPurchaseFlow(billingClient, this, productId, this);
  }

  private void onPrivacyClicked(View view) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("https://photoapps.example/cartooncamera.html"));
    startActivity(intent);
  }

  private void onRestorePurchaseClicked(View view) {
    // Restoring goes through the same acknowledgement path as a new purchase, so a restored
    // subscription also ends with result 123.
    BillingManager.checkAlreadyPurchased(this.billingClient, this, this);
  }

  private void onTermsClicked(View view) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("https://www.photoapps.example/iosterms.html"));
    startActivity(intent);
  }

  private void onCloseClicked(View view) {
    onBackPressed();
  }

   public void initBillingClient() {
    // The tag is checked in onAcknowledgePurchaseResponse, which ignores acknowledgements started
    // while another screen had set a different payload.
    BillingManager.developerPayload = NoFreeUsesScreen.class.getSimpleName();
    BillingClient.Builder builder = BillingClient.newBuilder(this);
    builder.enablePendingPurchases();
    builder.setListener(this);
    billingClient = builder.build();
    // now connect to Google Play
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // Runs whatever response code the setup returned, so the SKU query is tried even when
        // setup did not succeed.
        callOnBillingReady(NoFreeUsesScreen.this);
      }

      @Override
      public void onBillingServiceDisconnected() {
      }
    });
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    // Stored in a field rather than used locally, because the acknowledgement callback needs it
    // later for its report.
    billingResponseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    String log = "onPurchasesUpdated: responseCode:" + billingResponseCode + ",debugMessage" + debugMessage;
    switch (billingResponseCode) {
      case BillingResponseCode.OK:
        // An OK result with no list is still handed on, with null, so BillingManager decides what
        // to do with it.
        if (list==null) {
          BillingManager.processPurchases(billingClient, null, this);
        } else {
          if (list.size() > 0) {
            purchaseFound = true;
          }
          BillingManager.processPurchases(billingClient, list, this);
        }
        break;
      case BillingResponseCode.FEATURE_NOT_SUPPORTED:
        Log.i("KM", "onPurchasesUpdated: The feature is not supported");
        break;
      case BillingResponseCode.USER_CANCELED:
        Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingResponseCode.ITEM_ALREADY_OWNED:
        Log.i("KM", "onPurchasesUpdated: The user already owns this item");
        break;
      case BillingResponseCode.ITEM_NOT_OWNED:
        Log.i("KM", "onPurchasesUpdated: The user does not own this item");
        break;
      case BillingResponseCode.DEVELOPER_ERROR:
        Log.e("KM", "onPurchasesUpdated: " + "Developer error means that Google Play does not recognize the configuration. " +
          "If you are just getting started, make sure you have configured the application correctly in the Google Play Console. " +
          "The SKU product ID must match and the APK you are using must be signed with release keys."
        );
        break;
    }
  }


  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    // Acknowledgement callbacks that do not carry this screen's payload tag are dropped without a
    // report.
    if (!BillingManager.developerPayload.equals(NoFreeUsesScreen.class.getSimpleName())) return;
    int responseCode = billingResult.getResponseCode();
    String log = "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + billingResult.getDebugMessage();

    // A failed report is sent only when the acknowledgement failed and no purchase was seen. For
    // example, a response code other than OK with purchaseFound already true still saves the
    // purchase and finishes with 123.
    if (billingResult.getResponseCode() != BillingResponseCode.OK && !purchaseFound) {
      new BillingManager.PurchaseReportTask(this, billingResponseCode, responseCode, false).execute();
    } else {
      new BillingManager.PurchaseReportTask(this, billingResponseCode, responseCode, true).execute();
      BillingManager.savePurchaseState(this, true);
      setResult(123);
      finish();
    }
  }

  public final void onBillingReady() {
    // The price views are filled only after the SKU details come back, because updatePriceViews
    // reads the price and period that BillingManager saved from them.
    BillingManager.querySkuDetails(billingClient, this, new SkuCallback() {
      @Override
      public void onComplete() {
        callUpdatePriceViews(NoFreeUsesScreen.this);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // An interstitial, if one is loaded, is shown before the normal back handling closes the
    // screen.
    if (AdController.isInterstitialReady(getApplication())) {
      AdController.showInterstitial();
    }
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_no_free_uses_screen);

    bottomIapContainer = findViewById(R.id.mcv_bottom_iap_container);
    // The container is filled before the button listeners are attached, since the video button
    // exists only inside one of the inflated layouts.
    setupBottomIapView();

    findViewById(R.id.btn_start_free_trial).setOnClickListener((v) -> onStartFreeTrialClicked(v));
    findViewById(R.id.btn_privacy).setOnClickListener((v) -> onPrivacyClicked(v));
    findViewById(R.id.btn_restore_purchase).setOnClickListener((v) -> onRestorePurchaseClicked(v));
    findViewById(R.id.btn_terms).setOnClickListener((v) -> onTermsClicked(v));
    findViewById(R.id.btn_close).setOnClickListener((v) -> onCloseClicked(v));

    // A stored product id takes priority, and the weekly subscription is used when none is saved.
    productId = Prefs.getProductId(this);
    if (productId == null) {
      productId = "cartoon.subscription.weekly01";
    }
    // Connecting last makes sure productId is set before the billing-ready path reads it for the
    // SKU query and the price texts.
    initBillingClient();
  }

  public final void setupBottomIapView() {
    // Clearing first means a second call replaces the bottom layout instead of adding a copy of
    // it.
    bottomIapContainer.removeAllViews();
    // The video option appears only when rewards are enabled in Prefs and a reward ad is already
    // loaded; otherwise the layout without video is used.
    if (Prefs.isRewarded(this) && AdController.isRewardReady()) {
      LayoutInflater.from(this).inflate(R.layout.layout_nofreeuses_bottom_iap_with_video_ad, bottomIapContainer);
      findViewById(R.id.btn_watch_reward_video).setOnClickListener((v) -> onWatchVideoClicked(v));
    } else {
      LayoutInflater.from(this).inflate(R.layout.layout_nofreeuses_bottom_iap_no_video_ad, bottomIapContainer);
    }
  }

  //--------------------------------------------------------------------------------
  // updating view
  //--------------------------------------------------------------------------------

  public final void updatePriceViews() {
    TextView infoTextView = findViewById(R.id.tv_price);
    TextView btnTextView = findViewById(R.id.btn_free_trial);
    // The period is read from the saved key formed by the product id plus "_duration", for example
    // "cartoon.subscription.weekly01_duration".
    String period = BillingManager.getSavedPeriod(this, productId + "_duration");
    String desc0 = BillingManager.getPriceRate(this, period);
    btnTextView.setText(getString(R.string.start_free_trial_now));

    String desc = BillingManager.getChargeDescription(this, period);
    // The rate text for the period is a format string that receives the saved price of the current
    // product.
    String text = String.format(desc0, BillingManager.getSavedPrice(this, productId));
    infoTextView.setText(text);

    TextView tvSubscriptionInfo = findViewById(R.id.tv_subscription_info);
    // The layout may not contain this view, so the subscription details are skipped when it is
    // absent.
    if (tvSubscriptionInfo != null) {
      tvSubscriptionInfo.setMovementMethod(new ScrollingMovementMethod());
      // The weekly product gets its own text built from its saved price. Any other product shows
      // the charge description for its period.
      if ("cartoon.subscription.weekly01".equals(productId)) {
        String price = BillingManager.getSavedPrice(this, "cartoon.subscription.weekly01");
        String desc1 = getString(R.string.week_subscription_info);
        tvSubscriptionInfo.setText(String.format(desc1, price));
      } else {
        tvSubscriptionInfo.setText(desc);
      }
    }
  }

  /**
   * These static helpers let the anonymous billing callbacks reach the instance methods through
   * the activity reference passed to them.
   */
  public static void callOnBillingReady(NoFreeUsesScreen activity) {
    activity.onBillingReady();
  }
  public static void callUpdatePriceViews(NoFreeUsesScreen activity) {
    activity.updatePriceViews();
  }
}
