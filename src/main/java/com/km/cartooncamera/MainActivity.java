/*
 * Runs the home screen: it connects a billing client, shows ads or a purchase offer to
 * non-subscribers, and routes each effect button to a gallery and then to the editor. Each effect
 * uses one request code, 100, 101 or 102, from the permission request through the gallery result,
 * where effectType and imagePath are set before openEditingScreen reads them. Request code 104
 * carries the choice made on the purchase options screen into the billing flow. After a successful
 * acknowledgement the app restarts at the splash screen. Three seconds after create,
 * SubscriptionCheckTask checks the stored subscription flag against the store.
 */
package com.km.cartooncamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.km.inapppurchase.InAppPurchaseOptionScreen;

import app.ads.AdController;
import app.ads.NativeAdHelper;
import app.imageutil.ImageUtils;
import app.cartoon.media.Prefs;
import app.cartoon.media.ServerConfigTask;
import app.billing.BillingManager;
import app.billing.SkuCallback;
import app.cartoon.core.server.model.ServerConfig;
import app.cartoon.core.util.NetworkUtils;
import lib.shared.common.util.StorageDialog;

import java.util.List;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables from resources wherever this activity uses them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Product id read from Prefs in onCreate, with the weekly id as fallback; the free-trial
     * purchase, price lookup and period lookup all key on it.
     */
    public String subscriptionSku;
    public String effectType;
    public String imagePath;
    public DrawerLayout drawerLayout;
    public BillingClient billingClient;
    /**
     * Set true only when an OK purchase update carries at least one purchase and never reset;
     * onAcknowledgePurchaseResponse reads it to decide between failure and success reporting.
     */
    public boolean hasPurchases;
    /**
     * Local purchase flag read once in onCreate; it hides the purchase cards, suppresses the exit
     * dialog and is the baseline SubscriptionCheckTask compares against the store.
     */
    public boolean isSubscribed;
    /**
     * Last code from onPurchasesUpdated, reported together with the acknowledgement code.
     */
    public int purchaseResponseCode;
    /**
     * Static, so the value outlives this activity instance; it mirrors the stored launch number
     * after incrementLaunchCount.
     */
    public static int launchCount;
    /** Server config URL handed to ServerConfigTask (HTTPS, answers its JSON). */
    public static String configUrl = "https://api.vendor.example/adserver/api/2/cartooncameralaunch";

    /**
     * onRequestPermissionsResult uses this to decide between opening the gallery and offering app
     * settings.
     */
    public final boolean hasStoragePermission() {
        // Only the write permission is checked here.
        return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Must run before any purchase or restore call, since those use billingClient; onCreate calls
     * it first.
     */
    public void initBillingClient() {
        // Marks purchases as started from this activity.
        BillingManager.developerPayload = MainActivity.class.getSimpleName();

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The billing library requires pending purchases to be enabled before build() will create
        // the client.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Runs for any setup result, failures included, because the result code is not
                // checked; the SKU query then refreshes the price labels.
                loadSubscriptionDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Billing client callback after a purchase flow started from this screen. On OK the list, or
     * null, goes to BillingManager.processPurchases, which may acknowledge it and so lead to
     * onAcknowledgePurchaseResponse; every other listed code is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        purchaseResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String responseMsg = "onPurchasesUpdated: responseCode:" + purchaseResponseCode + ",debugMessage" + debugMessage;
        switch (purchaseResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    BillingManager.processPurchases(billingClient, null, MainActivity.this);
                } else {
                    if (purchases.size() > 0) {
                        // An empty list is still passed on below but leaves hasPurchases false.
                        hasPurchases = true;
                    }
                    BillingManager.processPurchases(billingClient, purchases, MainActivity.this);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }

    /**
     * Queries product details through BillingManager; on completion refreshPrices fills the labels
     * from the saved values.
     */
    public final void loadSubscriptionDetails() {
        BillingManager.querySkuDetails(billingClient, MainActivity.this, new SkuCallback() {
            @Override
            public void onComplete() {
                refreshPrices();
            }
        });
    }

    /**
     * Reads the stored count, pre-increments it and writes it back: stored 2 becomes 3 both in
     * launchCount and in Prefs.
     */
    public final void incrementLaunchCount() {
        launchCount = Prefs.getLaunchNumber(this);
        Prefs.setLaunchNumber(this, ++launchCount);
    }


    /**
     * Reached after BillingManager acknowledges a purchase on this activity's behalf. The payload
     * check makes acknowledgements started elsewhere do nothing here.
     */
    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        //Checking if this purchase initialized from this screen. If not no need to process it.
        if (!BillingManager.developerPayload.equals(MainActivity.class.getSimpleName())) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String responseMsg = "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + billingResult.getDebugMessage();
        // Only a failed acknowledgement with no purchase in hand takes the failure path; a non-OK
        // code with hasPurchases true still counts as a purchase and restarts the app.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !hasPurchases) {
            // Acknowledgement failed and no purchase was made. Just report
            new BillingManager.PurchaseReportTask(this, purchaseResponseCode, responseCode, false).execute();
        } else {
            //User purchase event reporting
            new BillingManager.PurchaseReportTask(this, purchaseResponseCode, responseCode, true).execute();

            // Store the purchase state
            BillingManager.savePurchaseState(this, true);
            //Move to next screen
            final Intent intent = new Intent(MainActivity.this, SplashScreen.class);
            // Clearing the task means the back button cannot return to this unsubscribed home
            // screen; finish() then ends this instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Runs the store lookup off the main thread and brings the saved purchase state in line with
     * it: cleared when the store shows none, set when it shows one the local flag lacked. The
     * result is true whenever an active purchase is found.
     */
    public class SubscriptionCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            boolean newPurchase;
            boolean found = BillingManager.hasActivePurchase(billingClient, MainActivity.this, MainActivity.this);
            String msg = "Checking if sub is active current purchase:" + isSubscribed + " , foundActive=" + found;
            // Writes happen only when store and local flag disagree: not found but subscribed
            // saves false; found but not subscribed saves true; agreeing cases only choose the
            // result.
            if (!found && isSubscribed) {
                BillingManager.savePurchaseState(MainActivity.this, false);
                newPurchase = false;
            } else if (found && !isSubscribed) {
                BillingManager.savePurchaseState(MainActivity.this, true);
                newPurchase = true;
            } else if (!found) {
                newPurchase = false;
            } else {
                newPurchase = true;
            }
            return newPurchase;
        }

        @Override
        public void onPostExecute(Boolean newPurchase) {
            String msg = "onPostExecute old purchase:" + isSubscribed + ", newPurchase=" + newPurchase;

            // Only a change from unsubscribed to subscribed restarts at the splash screen; a lost
            // subscription is saved but the current screen stays as it is.
            if (!isSubscribed && newPurchase) {
                Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                startActivity(intent);
                finish();
            } //else proceed on current background
        }
    }

    /**
     * Scheduled from onCreate three seconds after start, once the billing connection has had time
     * to set up.
     */
    private void checkSubscriptionStatus() {
        new SubscriptionCheckTask().execute();
    }

    /**
     * When the popup was already asked and storage consent is not yet accepted, the dialog appears
     * first; accepting stores consent and calls this method again, which now takes the else
     * branch. Decline or dismiss does nothing, so the chosen image is not opened.
     */
    public final void openEditingScreen() {
        if (Prefs.isPopupAsked(this) && !StorageDialog.Consent.isAccepted(this)) {
            StorageDialog.show(MainActivity.this, new StorageDialog.StorageDialogListener() {
                @Override
                public void onAccept() {
                    StorageDialog.Consent.setAccepted(MainActivity.this, true);
                    openEditingScreen();
                }

                @Override
                public void onDecline() {
                }

                @Override
                public void onDismiss() {
                }
            });
        } else {
            // effectType and imagePath come from onActivityResult and are passed as the extras the
            // editor reads.
            Intent intent = new Intent(MainActivity.this, CartoonEditingScreen.class);
            intent.putExtra("type", effectType);
            intent.putExtra("imagePath", imagePath);
            startActivity(intent);
        }
    }


    /**
     * Opens the gallery only when both read and write storage are granted. Otherwise it asks for
     * both with reqCode, behind a snackbar when a rationale should be shown, so
     * onRequestPermissionsResult can resume the same effect.
     */
    public final void checkPermissionAndRun(final int reqCode) {
        //Check if Permissions Already Granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            launchGalleryForRequest(reqCode);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // LENGTH_INDEFINITE keeps the snackbar up until the user acts, since its Allow
                // action is what sends the request.
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout_main), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.lbl_allow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
                    }
                });
                snackbar.show();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
                }
            }
        }
    }

    /**
     * Maps a request code to its effect: 100 is princess photo, 101 cartoon face, 102 realistic
     * cartoon; any other code does nothing. The same code goes to startActivityForResult so the
     * gallery result can tell the effects apart.
     */
    public final void launchGalleryForRequest(final int reqCode) {
        switch (reqCode) {
            case 100:
                openGalleryScreen(100, CompositeGalleryScreen.FeatureType.PRINCESS_PHOTO.toString());
                break;
            case 101:
                openGalleryScreen(101, CompositeGalleryScreen.FeatureType.CARTOON_FACE.toString());
                break;
            case 102:
                openGalleryScreen(102, CompositeGalleryScreen.FeatureType.REALISTIC_CARTOON.toString());
                break;
        }
    }

    /**
     * For codes 100 to 102 this checks only the write permission; without it a snackbar offers the
     * app settings, since asking again here would repeat the request just answered. Other codes
     * fall through, and super is called in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
            case 101:
            case 102:
                if (hasStoragePermission()) {
                    launchGalleryForRequest(requestCode);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout_main), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivity.this);
                        }
                    });
                    snackbar.show();
                }

                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The gallery screen is expected to return the picked file under the extra "imagePath", which
     * onActivityResult reads.
     */
    public final void openGalleryScreen(int requestCode, String type) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("title", "Select Photo");
        intent.putExtra("extra_feature_type", type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Fetches server config only when Prefs says no server call is recorded and a network is
     * available. The callback ignores the result.
     */
    public final void fetchAdConfig() {
        if (!Prefs.isServerCall(this) && NetworkUtils.isNetworkAvailable(this)) {
            ServerConfigTask serverConfigTask = new ServerConfigTask(this, new ServerConfigTask.ConfigCallback() {
                @Override
                public void onResult(ServerConfig adConfig) {
                }
            });
            // The thread pool executor lets this run in parallel instead of queuing behind tasks
            // started with plain execute(), such as SubscriptionCheckTask.
            serverConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configUrl);
        }
    }

    /**
     * Only RESULT_OK with data is handled. Codes 100 to 102 set effectType before checking for an
     * image, so a result without "imagePath" still changes effectType but opens nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    effectType = CompositeGalleryScreen.FeatureType.PRINCESS_PHOTO.toString();
                    if (data.hasExtra("imagePath")) {
                        imagePath = data.getStringExtra("imagePath");
                        openEditingScreen();
                    }
                    break;
                case 101:
                    effectType = CompositeGalleryScreen.FeatureType.CARTOON_FACE.toString();
                    if (data.hasExtra("imagePath")) {
                        imagePath = data.getStringExtra("imagePath");
                        openEditingScreen();
                    }
                    break;
                case 102:
                    effectType = CompositeGalleryScreen.FeatureType.REALISTIC_CARTOON.toString();
                    if (data.hasExtra("imagePath")) {
                        imagePath = data.getStringExtra("imagePath");
                        openEditingScreen();
                    }
                    break;
                // Result of the purchase options screen started in onCreate; its extra key is read
                // as "purcaseType", spelled as it stands.
                case 104:
                    String purchaseStr = data.getStringExtra("purcaseType");
                    // No extra means the yearly product is bought; e.g. a plain OK from the
                    // purchase screen launches the yearly flow.
                    if (purchaseStr == null) {
                        purchaseStr = "cartoon.subscription.yearly";
                    }

                    if (billingClient != null) {
                        // The value "restore_click" asks for a restore check instead of a
                        // purchase; any other string is used as the product id.
                        if (purchaseStr.equals("restore_click")) {
                            BillingManager.checkAlreadyPurchased(billingClient, this, this);
                        } else {
                            BillingManager.launchPurchaseFlow(billingClient, MainActivity.this, purchaseStr, this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: the product id is resolved before the billing client connects, and the
     * subscription check is posted for three seconds later. The stored flag decides between hiding
     * the purchase cards and showing ads with the every-third-launch offer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        subscriptionSku = Prefs.getProductId(this);

        if (subscriptionSku == null) {
            // Fallback product when Prefs holds none; refreshPrices and onStartFreeTrial then use
            // this id.
            subscriptionSku = "cartoon.subscription.weekly01";
        }

        initBillingClient();

        isSubscribed = BillingManager.isInAppPurchased(this);
        new Handler().postDelayed(() -> checkSubscriptionStatus(), 3000);

        MaterialCardView mcvBottomIapContainer = findViewById(R.id.mcv_bottom_iap_container);
        MaterialCardView mcvDrawerIap = findViewById(R.id.mcv_main_drawer_iap);

        if (isSubscribed) {
            mcvBottomIapContainer.setVisibility(View.GONE);
            mcvDrawerIap.setVisibility(View.GONE);
        } else {
            NativeAdHelper.loadNativeAd(MainActivity.this, null);
            incrementLaunchCount();
            // Re-reads the count just written, so it equals the incremented value.
            launchCount = Prefs.getLaunchNumber(this);
            // Offer the subscription screen on every third launch
            if (launchCount % 3 == 0) {
                // With counts 3, 6, 9 the purchase screen opens; at 1, 2, 4 or 5 an interstitial
                // shows if one is ready.
                Intent iapIntent = new Intent(this, InAppPurchaseOptionScreen.class);
                startActivityForResult(iapIntent, 104);
            } else {
                if (AdController.isInterstitialReady(getApplication())) {
                    AdController.showInterstitial();
                }
            }
        }
        fetchAdConfig();

        drawerLayout = findViewById(R.id.drawer_layout_main);
        final View navView = findViewById(R.id.nav_view_main);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The drawer takes 80 percent of the screen width: on a 1080 px wide screen, 1080 × 0.8 =
        // 864 px.
        params.width = (int) (metrics.widthPixels * 0.8f);
        navView.setLayoutParams(params);

        findViewById(R.id.iv_drawer_handle).setOnClickListener((v) -> openDrawer(v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void openDrawer(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Back closes an open drawer first; with ads enabled and no subscription it shows the exit
     * dialog instead of leaving; otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (AdController.isAdEnabled(this.getApplication()) && !isSubscribed) {
            AdController.showExitDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On Android Q and later the gallery opens straight away; older versions go through the
     * storage permission check with code 100.
     */
    public void onClickStart(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openGalleryScreen(100, CompositeGalleryScreen.FeatureType.PRINCESS_PHOTO.toString());
        } else {
            checkPermissionAndRun(100);
        }
    }

    /**
     * Same pattern as onClickStart, with code 101 for the cartoon face effect.
     */
    public void onClickCartoonFaceEffect(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openGalleryScreen(101, CompositeGalleryScreen.FeatureType.CARTOON_FACE.toString());
        } else {
            checkPermissionAndRun(101);
        }
    }

    /**
     * Same pattern, with code 102 for the realistic cartoon effect.
     */
    public void onClickRealisticCartoonEffect(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openGalleryScreen(102, CompositeGalleryScreen.FeatureType.REALISTIC_CARTOON.toString());
        } else {
            checkPermissionAndRun(102);
        }
    }

    /**
     * Starts the purchase flow for subscriptionSku; the outcome arrives in onPurchasesUpdated.
     */
    public void onStartFreeTrial(View view) {
        BillingManager.launchPurchaseFlow(billingClient, MainActivity.this, subscriptionSku, this);
    }

    /**
     * Restore check through BillingManager, with this activity as purchases listener.
     */
    public void onRestoreClick(View view) {
        BillingManager.checkAlreadyPurchased(billingClient, this, this);
    }

    /**
     * Opens the terms page in whatever app handles ACTION_VIEW for a web address.
     */
    public void onTermsClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.vendor.example/iosterms.html"));
        startActivity(intent);
    }

    /**
     * Opens the privacy page the same way as onTermsClick.
     */
    public void onPrivacyClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://vendor.example/cartooncamera.html"));
        startActivity(intent);
    }

    /**
     * Dispatches drawer buttons by view id to the same handlers the main screen uses; the drawer
     * closes after every click, even for an id matched by no branch.
     */
    public void onDrawerItemClick(View view) {
        int itemId = view.getId();
        if (itemId == R.id.btn_start_free_trial_drawer) {
            onStartFreeTrial(view);
        } else if (itemId == R.id.btn_privacy_drawer) {
            onPrivacyClick(view);
        } else if (itemId == R.id.btn_share_drawer) {
            shareApp();
        } else if (itemId == R.id.btn_rate_app) {
            final String appPackageName = getPackageName();
            try {
                // The store app URI is tried first; if no activity handles it, the web link built
                // from share_link and the package name is tried, and a failure there is only
                // printed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.share_link)
                            + appPackageName)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (itemId == R.id.btn_princess_photo_drawer) {
            onClickStart(view);
        } else if (itemId == R.id.btn_cartoon_face_drawer) {
            onClickCartoonFaceEffect(view);
        } else if (itemId == R.id.btn_realistic_cartoon_drawer) {
            onClickRealisticCartoonEffect(view);
        } else if (itemId == R.id.btn_my_cartoon) {
            Intent intent = new Intent(this, MyCreationsScreen.class);
            startActivity(intent);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shares a text that appends the package name and an encoded referrer to share_link; %3D and
     * %26 are the URL-encoded = and &, so the referrer stays one parameter value.
     */
    public final void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        final String appPackageName = getPackageName();
        intent.setType("text/plain");
        String shareBody = getString(R.string.shared_by_dexati_app) + " "
                + getString(R.string.share_link) + appPackageName + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        intent.putExtra(Intent.EXTRA_TEXT, " " + shareBody);
        startActivity(Intent.createChooser(intent, getString(R.string.lbl_share_app)));
    }

    /**
     * Reads the saved period under the product id plus "_duration", turns it into a format string
     * with getPriceRate and fills in the saved price. For "cartoon.subscription.weekly01" the key
     * is "cartoon.subscription.weekly01_duration". Main and drawer labels get identical text.
     */
    public final void refreshPrices() {
        String period = BillingManager.getSavedPeriod(this, subscriptionSku + "_duration");
        String periodText = BillingManager.getPriceRate(this, period);

        String text = getString(R.string.start_free_trial_now);

        TextView button = findViewById(R.id.btn_free_trial);
        button.setText(text);
        ((TextView) findViewById(R.id.btn_free_trial_drawer)).setText(text);

        TextView priceTv = findViewById(R.id.tv_price);
        priceTv.setText(String.format(periodText, BillingManager.getSavedPrice(this, subscriptionSku)));
        ((TextView) findViewById(R.id.tv_price_drawer)).setText(String.format(periodText, BillingManager.getSavedPrice(this, subscriptionSku)));
    }
}
