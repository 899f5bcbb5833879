/*
 * Paywall screen that shows a subscription price and returns the user's choice to the caller.
 * onCreate connects the billing client, and once setup finishes, loadProductDetails queries SKU
 * details through BillingManager and then showProductDetails fills in the price and description.
 * Meanwhile a one-second Handler loop counts countdown down from 3, and countdown also decides
 * whether back is allowed. Each exit path (subscribe, free trial, restore) sets RESULT_OK with a
 * "purcaseType" extra and finishes.
 */
package com.km.inapppurchase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cartooncamera.R;

import app.billing.BillingManager;
import app.billing.SkuCallback;
import app.cartoon.media.Prefs;

import java.util.List;

/**
 * Registered as the billing client's purchase listener in setupBilling, but onPurchasesUpdated has
 * an empty body.
 */
public class InAppPurchaseOptionScreen extends AppCompatActivity implements PurchasesUpdatedListener {


    public BillingClient billingClient;
    public String productId;
    public TextView priceView;
    public TextView privacyView, termsView, restoreView;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * ticks run on the UI thread and can touch views.
     */
    public Handler handler = new Handler();
    /**
     * Shared by the tick loop and onBackPressed: it runs 3 → 2 → 1 → 0, one step per second, so
     * close and back unlock after about three seconds.
     */
    public int countdown = 3;
    public ImageView closeButton;
    public TextView counterView;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    private void onCloseClicked(View view) {

        finish();
    }

    private void onPrivacyClicked(View view) {

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://studio.example/cartooncamera.html"));
        startActivity(i);
    }

    private void onRestoreClicked(View view) {

        // Reuses onPurchaseRestore, so the caller receives "restore_click".
        onPurchaseRestore(view);
    }

    private void onTermsClicked(View view) {

        // Open the Terms & Services page
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.studio.example/iosterms.html"));
        startActivity(i);
    }


    public void setupBilling() {

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        // The connection is asynchronous. Details are loaded only from onBillingSetupFinished,
        // whatever response code the result carries.
        billingClient.startConnection(new BillingClientStateListener() {


            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                InAppPurchaseOptionScreen.this.loadProductDetails();
            }
        });
    }

    public final void loadProductDetails() {

        // The completion callback is where showProductDetails runs, because it reads the saved
        // period and price through BillingManager.
        BillingManager.querySkuDetails(billingClient, this, new SkuCallback() {
            @Override
            public void onComplete() {

                InAppPurchaseOptionScreen.this.showProductDetails();
            }
        });
    }


    // Counts down once per second, then swaps the counter for the close button.
    public final void scheduleCountdownTick() {

        // Each call posts one delayed tick, and a tick reschedules itself only while countdown is
        // above zero. This gives one chain of ticks, provided it is started once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                countdown--;
                counterView.setText("" + countdown);

                // With countdown at 1, this tick shows "0", hides the counter and reveals the
                // close button. No further tick is posted.
                if (countdown <= 0) {

                    counterView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {

                    scheduleCountdownTick();
                }
            }
        }, 1000);
    }

    // Back is ignored until the countdown has finished.
    @Override
    public void onBackPressed() {

        if (countdown <= 0) {

            super.onBackPressed();
        }
    }


    /**
     * Always returns the weekly product id, even when Prefs supplied a different productId.
     */
    public void onClickSubscribeFree(View view) {

        Intent i = new Intent();
        i.putExtra("purcaseType", "cartoon.subscription.weekly01");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchases_2);

        // These two views must be assigned before scheduleCountdownTick runs, because its Runnable
        // uses both.
        closeButton = findViewById(R.id.image_view_close);
        counterView = findViewById(R.id.text_view_counter);

        closeButton.setOnClickListener(this::onCloseClicked);

        // Without a stored product id, this falls back to the weekly subscription id.
        productId = Prefs.getProductId(this);
        if (productId == null) {
            productId = "cartoon.subscription.weekly01";
        }

        setupBilling();
        scheduleCountdownTick();

        privacyView = findViewById(R.id.txt_privacy);
        termsView = findViewById(R.id.txt_terms);
        restoreView = findViewById(R.id.txt_restore_subscription);

        privacyView.setOnClickListener(this::onPrivacyClicked);
        restoreView.setOnClickListener(this::onRestoreClicked);
        termsView.setOnClickListener(this::onTermsClicked);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public void onHomeAsUp(View view) {

        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home/up button goes through onBackPressed, so it is blocked during the countdown
        // too.
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPurchaseRestore(View view) {

        Intent i = new Intent();
        i.putExtra("purcaseType", "restore_click");
        setResult(RESULT_OK, i);
        finish();
    }


    public void onStartFreeTrial(View view) {

        Intent i = new Intent();
        // Returns whichever id was resolved in onCreate.
        i.putExtra("purcaseType", productId);
        setResult(RESULT_OK, i);
        finish();
    }

    public final void showProductDetails() {

        priceView = findViewById(R.id.tv_price);
        TextView button = findViewById(R.id.btn_free_trial);
        // The billing period is stored under the key productId + "_duration", and that period
        // selects the rate format and the charge description.
        String purchasablePeriod = BillingManager.getSavedPeriod(this,
                productId + "_duration");
        String rate = BillingManager.getPriceRate(this, purchasablePeriod);
        button.setText(getString(R.string.start_free_trial_now));
        String info = BillingManager.getChargeDescription( this,purchasablePeriod) ;
        // rate is a format string, and the saved price for productId is substituted into it.
        priceView.setText(String.format(rate,
                BillingManager.getSavedPrice(this, productId)));

        TextView subscriptionInfo = findViewById(R.id.tv_subscription_info);
        // Some layouts may lack this view. In that case the description is computed but not shown.
        if (subscriptionInfo != null) {
            subscriptionInfo.setMovementMethod(new ScrollingMovementMethod());

            // For the weekly id, the generic charge description is replaced by the
            // week_subscription_info string formatted with the weekly price.
            if ("cartoon.subscription.weekly01".equals(productId)) {

                info = getString(R.string.week_subscription_info);
                info = String.format(info, BillingManager.getSavedPrice(InAppPurchaseOptionScreen.this, "cartoon.subscription.weekly01"));
            }

            subscriptionInfo.setText(info);
        }
    }
}
