/*
 * Shows a finished picture or looping video and lets the user send it through a send intent,
 * either to any app or to one of five specific apps matched by package prefix. onCreate reads the
 * intent extras and picks the preview view. It then decides whether to show the upgrade panel: if
 * a purchase is recorded, or the item came from creations without a watermark, the panel is
 * hidden; otherwise billing is connected and prices are filled in once product details arrive. A
 * purchase, a watched rewarded ad, or a purchaser opening a watermarked creation leads to
 * saveImage. Its background task copies the file into shared storage, then repoints imageUri and
 * imagePath at the copy, so every later share sends the copy.
 */
package com.km.cartooncamera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.ads.AdController;
import app.billing.BillingManager;
import app.billing.SkuCallback;
import app.cartoon.media.CommonUtils;
import app.cartoon.media.Prefs;
import app.cartoon.media.StoragePaths;
import app.cartoon.ui.dialog.LoadingDialog;
import app.core.imaging.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * True when the intent says the item was opened from the creations list; together with
     * isWatermarkedCreation it decides whether the upgrade panel is hidden.
     */
    public boolean isFromCreations;
    /**
     * Content uri sent as EXTRA_STREAM by every share method, read at click time. It comes from
     * the intent data, or is built from imagePath when that is absent, and is replaced by the
     * saved copy's uri after a successful save.
     */
    public Uri imageUri;
    public String imagePath;
    public BillingClient billingClient;
    /**
     * Result code of the last onPurchasesUpdated call, handed to the purchase report task in
     * onAcknowledgePurchaseResponse.
     */
    public int billingResponseCode;
    public MaterialCardView iapContainer;
    public File imageFile;
    public VideoView videoView;
    public ImageView imageView;
    public Group watermarkIndicator;
    /**
     * Defaults to true, so an intent without this extra is treated as watermarked.
     */
    public boolean isWatermarkedCreation;
    /**
     * Set only by onPurchasesUpdated; it makes onAcknowledgePurchaseResponse take the success path
     * whatever code it receives.
     */
    public boolean purchaseCompleted;
    /**
     * Product id used for the purchase flow and for the saved price lookups; falls back to the
     * weekly id when Prefs has none stored.
     */
    public String subscriptionSku;
    /**
     * Chooses the .gif extension and image/gif mime type for saved copies instead of .jpg and
     * image/jpeg.
     */
    public boolean isGifUrl;

    public void onShareClick(View v) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The receiving app needs read permission on the content uri, because a FileProvider
            // or MediaStore uri can't be opened by other apps without it.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The text is the localized "shared via" prefix with the app name, followed by a Play
            // store listing link built from this app's own package name.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix, getString(R.string.app_name)) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by SaveImageTask to choose where a pre-Q copy goes. DCIM/Camera wins if it exists.
     * Otherwise it takes the DCIM subfolder holding the most entries, and otherwise the Pictures
     * directory.
     */
    public File getSaveDirectory() {
        File defaultFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraFolder = new File(defaultFolder, "Camera");
        if (cameraFolder.exists() && cameraFolder.isDirectory()) {
            return cameraFolder;
        } else {
            File[] files = defaultFolder.listFiles();
            File folder = null;

            // listFiles returns null when DCIM is missing or unreadable, so the scan is skipped
            // and the Pictures fallback is used.
            if (files != null && files.length > 0) {
                int length = 0;
                for (File file : files) {
                    // Two folder names are excluded. The strict greater-than keeps the first
                    // listed folder on a tie, and skips empty folders: with A holding 3 entries
                    // and B holding 10, B is chosen, and with only an empty folder none is chosen.
                    if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > length
                            && !file.getName().equalsIgnoreCase(".thumbnails") && !file.getName().equalsIgnoreCase("Facebook")) {
                        length = file.listFiles().length;
                        folder = file;
                    }
                }
            }

            if (folder != null) {
                return folder;
            }

            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
    }

    public void onTwitterClick(View v) {
        shareToTwitter();
    }

    /**
     * Builds the same send intent as onShareClick and asks the package manager which activities
     * accept it. If one's package starts with the target prefix, the intent is pinned to that
     * package; with no match it stays open and the system lets the user pick any app.
     */
    public void shareToTwitter() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix, getString(R.string.app_name)) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
            for (final ResolveInfo app : activityList) {
                // The package name is lower-cased before the prefix test, and the first match in
                // the resolver's list order wins.
                if ((app.activityInfo.packageName).toLowerCase().startsWith("com.twitter.android")) {
                    share.setPackage(app.activityInfo.packageName);
                    break;
                }
            }
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onWhatsappClick(View v) {
        shareToWhatsapp();
    }

    /**
     * Same resolve-then-pin flow as shareToTwitter, with its own package prefix.
     */
    public void shareToWhatsapp() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix, getString(R.string.app_name)) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName).toLowerCase().startsWith("com.whatsapp")) {
                    share.setPackage(app.activityInfo.packageName);
                    break;
                }
            }
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSnapchatClick(View v) {
        shareToSnapchat();
    }

    /**
     * Same resolve-then-pin flow as shareToTwitter, with its own package prefix.
     */
    public void shareToSnapchat() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix, getString(R.string.app_name)) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName).toLowerCase().startsWith("com.snapchat.android")) {
                    share.setPackage(app.activityInfo.packageName);
                    break;
                }
            }
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onInstaClick(View v) {
        shareToInstagram();
    }

    /**
     * Same resolve-then-pin flow as shareToTwitter, with its own package prefix.
     */
    public void shareToInstagram() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix, getString(R.string.app_name)) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName).toLowerCase().startsWith("com.instagram.android")) {
                    share.setPackage(app.activityInfo.packageName);
                    break;
                }
            }
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFbClick(View v) {
        shareToFacebook();
    }

    /**
     * Same resolve-then-pin flow, but two prefixes are accepted; whichever matching package comes
     * first in the resolver's list is used.
     */
    public void shareToFacebook() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_app_prefix, getString(R.string.app_name)) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
                    share.setPackage(app.activityInfo.packageName);
                    break;
                } else if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.orca")) {
                    share.setPackage(app.activityInfo.packageName);
                    break;
                }
            }
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A ready interstitial is shown before the activity finishes, so it appears over whatever
        // screen comes back.
        if (AdController.isInterstitialReady(getApplication()))
            AdController.showInterstitial();

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_activity);
        setSupportActionBar(this.findViewById(R.id.toolbar));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        imageView = this.findViewById(R.id.iv_image);
        videoView = this.findViewById(R.id.video_view_morph);
        // The data uri, when present, is used as-is for both preview and sharing.
        this.imageUri = getIntent().getData();
        this.imagePath = getIntent().getStringExtra("imagePath");
        this.isFromCreations = getIntent().getBooleanExtra("isFromCreations", false);
        this.isWatermarkedCreation = getIntent().getBooleanExtra("isWatermarkedCreation", true);
        this.isGifUrl = getIntent().getBooleanExtra("isGifUrl", false);
        if (this.imagePath != null)
            this.imageFile = new File(this.imagePath);
        // A videoUrl extra takes precedence: the video view is shown and the image branch,
        // including the FileProvider fallback, is skipped.
        String videoPath = getIntent().getStringExtra("videoUrl");
        if (videoPath != null) {
            Uri videoUri = Uri.parse(videoPath);
            videoView.setVideoURI(videoUri);
            MediaController controller = new MediaController(this);
            controller.setMediaPlayer(videoView);
            videoView.setMediaController(controller);
            // Playback starts only once the player is prepared, and looping keeps it repeating.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    videoView.start();
                }
            });
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Uri uri = this.imageUri;
            // With no data uri, a FileProvider uri is built from imagePath; it is shown and shared.
            if (uri == null && this.imagePath != null) {
                this.imageFile = new File(this.imagePath);
                // The authority is the package name plus ".fileProvider"; it has to match the
                // FileProvider authority the app declares, or getUriForFile throws.
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", this.imageFile);
                this.imageUri = uri;
            }
            if (uri != null) {
                try {
                    // Memory and disk caches are bypassed, so each load reads the uri's current
                    // content rather than a cached decode of the same uri.
                    ImageLoader.with(ShareActivity.this)
                            .load(uri)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(new RequestOptions())
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when there is neither a data uri nor an imagePath, so nothing can be
                // shown or shared.
                Toast.makeText(this, getString(R.string.no_output_file), Toast.LENGTH_SHORT).show();
            }
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        iapContainer = this.findViewById(R.id.mcv_bottom_iap_container);
        watermarkIndicator = this.findViewById(R.id.watermark_indicator);
        // The saved product id is read from Prefs; when none is stored, the weekly subscription id
        // is used.
        subscriptionSku = Prefs.getProductId(this);
        if (subscriptionSku == null) {
            subscriptionSku = "cartoon.subscription.weekly01";
        }
        if (BillingManager.isInAppPurchased(this) || (isFromCreations && !isWatermarkedCreation)) { // if premium or not watermarked and is from creation activity, hide watermark ui
            iapContainer.setVisibility(View.GONE);
            watermarkIndicator.setVisibility(View.GONE);
            // Only a purchaser can get here with a watermarked creation, since the outer test
            // otherwise needs an unwatermarked one; the copy is then saved right away without any
            // prompt.
            if (isFromCreations && isWatermarkedCreation) {
                saveImage();
            }
        } else {
            Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            this.findViewById(R.id.iv_arrow).startAnimation(slideUpAnimation);
            iapContainer.removeAllViews();
            // The rewarded-video layout is used only when both Prefs flags are set and a reward ad
            // is already loaded; any missing condition falls back to the layout without the video
            // button.
            if (!Prefs.isRewarded(this) || !Prefs.isWatermark(this) || !AdController.isRewardReady()) {
                LayoutInflater.from(this).inflate(R.layout.layout_share_bottom_iap_no_video_ad, iapContainer);
            } else {
                LayoutInflater.from(this).inflate(R.layout.layout_share_bottom_iap_with_video_ad, iapContainer);
                // This button exists only in the with-video layout, which is why its listener is
                // attached inside this branch.
                findViewById(R.id.btn_watch_reward_video).setOnClickListener(v -> onWatchRewardVideoClick(v));
            }

            // billingClient is built only on this non-premium path; the privacy, restore and terms
            // buttons wired below live in the panel inflated above.
            initBilling();
            findViewById(R.id.btn_privacy).setOnClickListener(v -> onPrivacyClick(v));
            findViewById(R.id.btn_restore_purchase).setOnClickListener(v -> onRestoreClick(v));
            findViewById(R.id.btn_terms).setOnClickListener(v -> onTermsClick(v));
        }
        // Either an interstitial or the in-app review request runs on each open, never both.
        if (AdController.isInterstitialReady(getApplication())) {
            AdController.showInterstitial();
        } else {
            ReviewManager reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(result -> onReviewInfoReady(reviewManager, result));
        }
    }

    /**
     * Runs as the rewarded ad's completion callback: it saves the copy, then hides the indicator
     * and the upgrade panel.
     */
    private void hideWatermarkUi() {
        saveImage();
        watermarkIndicator.setVisibility(View.GONE);
        iapContainer.setVisibility(View.GONE);
    }

    private void onWatchRewardVideoClick(View view) {
        // The callback passed here is what unlocks the unwatermarked copy for this screen.
        AdController.showRewardAd(1, ShareActivity.this, () -> hideWatermarkUi());
    }

    private void onRestoreClick(View view) {
        // Restoring goes through the same listeners as a new purchase, so a found purchase ends in
        // onPurchasesUpdated and onAcknowledgePurchaseResponse.
        BillingManager.checkAlreadyPurchased(billingClient, this, this);
    }

    /**
     * Opens the privacy page in whatever app handles ACTION_VIEW for web links.
     */
    private void onPrivacyClick(View view) {
        Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
        privacyPolicyIntent.setData(Uri.parse("https://publisher.example/cartooncamera.html"));
        startActivity(privacyPolicyIntent);
    }

    private void onTermsClick(View view) {
        Intent termsPolicyIntent = new Intent(Intent.ACTION_VIEW);
        termsPolicyIntent.setData(Uri.parse("https://www.publisher.example/iosterms.html"));
        startActivity(termsPolicyIntent);
    }

    /**
     * The review flow is launched only when the request succeeded; a failed request is dropped
     * without any message.
     */
    private void onReviewInfoReady(ReviewManager manager, Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(result -> {
                // Nothing to do once the review flow has finished.
            });
        }
    }

    public void onStartFreeTrial(View view) {
        // Starts the purchase for subscriptionSku; the outcome arrives in onPurchasesUpdated
        // because this activity is the client's listener.
        BillingManager.launchPurchaseFlow(billingClient, this, subscriptionSku, this);
    }

    /**
     * Called from onBillingSetupFinished; BillingManager stores the product details and the
     * callback then redraws the price texts from those stored values.
     */
    public final void queryBillingState(){
        BillingManager.querySkuDetails(billingClient, this, new SkuCallback() {
            @Override
            public void onComplete() {
                refreshPriceViews();
            }
        });
    }
    /**
     * Fills the price and subscription texts from values BillingManager has saved, looked up by
     * product id. The period is stored under the id plus "_duration", for example
     * "cartoon.subscription.weekly01_duration".
     */
    public final void refreshPriceViews(){
        TextView tvPrice = this.findViewById(R.id.tv_price);
        TextView freeTrialBtn = findViewById(R.id.btn_free_trial);
        String period = BillingManager.getSavedPeriod(this, subscriptionSku + "_duration");
        String rateTemplate = BillingManager.getPriceRate(this, period);
        freeTrialBtn.setText(getString(R.string.start_free_trial_now));
        String subscriptionInfo = BillingManager.getChargeDescription(this, period);
        // The rate template from BillingManager gets the saved price inserted through
        // String.format, so the template must contain exactly one matching placeholder.
        tvPrice.setText(String.format(rateTemplate, BillingManager.getSavedPrice(this, subscriptionSku)));

        TextView tvSubscriptionInfo = this.findViewById(R.id.tv_subscription_info);
        // The info text view is checked for null because it may not be present in the inflated
        // panel layout.
        if(tvSubscriptionInfo != null) {
            tvSubscriptionInfo.setMovementMethod(new ScrollingMovementMethod());
            // The weekly product gets its own formatted text with the weekly price; every other
            // product shows the charge description for its saved period.
            if ("cartoon.subscription.weekly01".equals(subscriptionSku)) {
                tvSubscriptionInfo.setText(String.format(getString(R.string.week_subscription_info), BillingManager.getSavedPrice(this, "cartoon.subscription.weekly01")));
            } else {
                tvSubscriptionInfo.setText(subscriptionInfo);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each app-specific share item is shown only when its package is installed; the share_all item
     * is left as defined in the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_share_screen, menu);
        if (menu != null) {
            if (this.isFacebookInstalled()) {
                menu.findItem(R.id.share_facebook).setVisible(true);
            } else {
                menu.findItem(R.id.share_facebook).setVisible(false);
            }
            if (this.isWhatsappInstalled()) {
                menu.findItem(R.id.share_whatsapp).setVisible(true);
            } else {
                menu.findItem(R.id.share_whatsapp).setVisible(false);
            }
            if (this.isInstagramInstalled()) {
                menu.findItem(R.id.share_insta).setVisible(true);
            } else {
                menu.findItem(R.id.share_insta).setVisible(false);
            }
            if (this.isSnapchatInstalled()) {
                menu.findItem(R.id.share_snap).setVisible(true);

            } else {
                menu.findItem(R.id.share_snap).setVisible(false);
            }
            if (this.isTwitterInstalled()) {
                menu.findItem(R.id.share_twitter).setVisible(true);
            } else {
                menu.findItem(R.id.share_twitter).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * getPackageInfo throws when the package is absent, so any exception counts as not installed.
     * The same pattern is used by the four checks below, each with its own package name.
     */
    public Boolean isFacebookInstalled() {
        PackageManager packageManager = this.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public Boolean isWhatsappInstalled() {
        PackageManager packageManager = this.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public Boolean isInstagramInstalled() {
        PackageManager packageManager = this.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public Boolean isSnapchatInstalled() {
        PackageManager packageManager = this.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public Boolean isTwitterInstalled() {
        PackageManager packageManager = this.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Menu items call the click handlers with a null view, which the handlers never read. The call
     * to super always runs, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share_whatsapp) {
            this.onWhatsappClick(null);
        } else if (id == R.id.share_facebook) {
            this.onFbClick(null);
        } else if (id == R.id.share_twitter) {
            this.onTwitterClick(null);
        } else if (id == R.id.share_insta) {
            this.onInstaClick(null);
        } else if (id == R.id.share_snap) {
            this.onSnapchatClick(null);
        } else if (id == R.id.share_all) {
            this.onShareClick(null);
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From Android Q on, the copy is written through MediaStore with a relative path; earlier
     * versions write a file directly into getSaveDirectory. Both tasks run on the thread pool
     * rather than the serial executor, so they don't wait behind other AsyncTasks.
     */
    public final void saveImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            new ScopedSaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // developerPayload is a static field in BillingManager that initBilling sets to this
        // class's simple name; when another screen has set its own name, this callback returns at
        // once.
        if (!BillingManager.developerPayload.equals(ShareActivity.class.getSimpleName())) { // not called from ShareActivity
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + billingResult.getDebugMessage();
        // A failure is reported only when the code is non-zero and no purchase was seen in onPurchasesUpdated; once
        // purchaseCompleted is true, even a non-zero code here takes the success path.
        if (billingResult.getResponseCode() != 0 && !purchaseCompleted) {
            // The report task receives both the purchase-update code stored earlier and this
            // acknowledge code, plus the failure flag.
            new BillingManager.PurchaseReportTask(this, billingResponseCode, responseCode, false).execute();
        } else {
            // On success the purchase is recorded locally, the unwatermarked copy is saved, and
            // the upgrade panel and watermark indicator are hidden.
            new BillingManager.PurchaseReportTask(this, billingResponseCode, responseCode, true).execute();
            BillingManager.savePurchaseState(this, true);
            saveImage();
            iapContainer.setVisibility(View.GONE);
            watermarkIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> billing) {
        // Stored in the field so a later acknowledge report can include it.
        billingResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String result = "onPurchasesUpdated: responseCode:" + billingResponseCode + ",debugMessage" + debugMessage;
        // Codes follow the billing library's response codes; codes other than 0 are only logged,
        // and codes not listed here are ignored.
        switch (billingResponseCode) {
            case 5:
                Log.e("KM","onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;

            case -2:
                Log.i("KM","onPurchasesUpdated: The feature is not supported");
                break;
            case 7:
                Log.i("KM","onPurchasesUpdated: The user already owns this item");
                break;
            case 8:
                Log.i("KM","onPurchasesUpdated: The user does not own this item");
                break;
            case 1:
                Log.i("KM","onPurchasesUpdated: User canceled the purchase");
                break;
            case 0:
                // A null purchase list is still passed on, so BillingManager decides what to do
                // when an OK result carries no purchases.
                if (billing == null) {
                    BillingManager.processPurchases(billingClient, null, this);
                } else {
                    if (billing.size() > 0) {
                        // This flag is set only for result code 0 with a non-empty purchase list;
                        // onAcknowledgePurchaseResponse reads it to decide between the failure and success reports.
                        purchaseCompleted = true;
                    }
                    BillingManager.processPurchases(billingClient, billing, this);
                }
                break;
        }
    }

    /**
     * Builds and connects the billing client for this screen; called only from onCreate on the
     * non-premium path.
     */
    public void initBilling() {
        // Set before the client is built so that callbacks arriving for this screen pass the check
        // in onAcknowledgePurchaseResponse.
        BillingManager.developerPayload = ShareActivity.class.getSimpleName();
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        // Registering this activity as the listener sends every purchase result to
        // onPurchasesUpdated.
        builder.setListener(this);
        billingClient = builder.build();

        // The connection is asynchronous, and queryBillingState runs from the setup callback
        // whatever result code it carries.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                queryBillingState();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is attempted.
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 104 with RESULT_OK and non-null data is handled; every result is still
        // passed on to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 104 && data != null) {
            // The product id comes from the "purcaseType" extra; when it is missing, the yearly
            // subscription id is used.
            String productId = data.getStringExtra("purcaseType");
            if (productId == null)
                productId = "cartoon.subscription.yearly";
            // The "restore_click" value asks for a restore instead of a new purchase.
            if (productId.equals("restore_click")) {
                BillingManager.checkAlreadyPurchased(billingClient, this, this);
            } else {
                BillingManager.launchPurchaseFlow(billingClient, this, productId, this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Used from Android Q on. Before the background step, onPreExecute fixes the file name on the
     * UI thread and shows the progress dialog; the background step inserts a MediaStore row and
     * streams the source file into it.
     */
    public class ScopedSaveImageTask extends AsyncTask<Void, Void, Void> {
        public LoadingDialog progressDialog;
        public String fileName;
        public Uri savedUri;

        @Override
        public void onPreExecute() {
            // The name comes from CommonUtils plus the extension picked by isGifUrl, so the
            // display name and mime type stay consistent.
            this.fileName = CommonUtils.buildFileName(ShareActivity.this) + (isGifUrl ? ".gif" : ".jpg");
            progressDialog = new LoadingDialog(ShareActivity.this);
            progressDialog.show(getString(R.string.lbl_removing_watermark));
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            ContentValues contentValues;
            ContentResolver contentResolver = ShareActivity.this.getContentResolver();
            contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, isGifUrl ? "image/gif" : "image/jpeg");
            contentValues.put(MediaStore.Images.Media.ALBUM, getString(R.string.app_name));
            // The copy lands in DCIM/<app name>, which is also the folder onPostExecute rebuilds
            // imagePath from.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + getString(R.string.app_name));
            // The new MediaStore row replaces imageUri in onPostExecute once the copy is in it; from
            // then on the share actions send this copy. A failed copy removes the row again.
            savedUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);

            // The source is the file in the creation view directory with the same name as
            // imagePath's last segment; for example, imagePath ".../cache/a.jpg" reads
            // viewCreationDir/a.jpg.
            File sourceFile = new File(StoragePaths.create(getBaseContext()).viewCreationDir, new File(imagePath).getName());
            try {
                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = contentResolver.openOutputStream(savedUri)) {
                    // The copy moves 1024 bytes at a time; read returns -1 at end of stream, which
                    // ends the loop.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                // Notifying the uri tells observers of the MediaStore row that its content has
                // changed.
                ShareActivity.this.getContentResolver().notifyChange(savedUri, null);
            } catch (Exception e) {
                e.printStackTrace();
                if (savedUri != null) {
                    contentResolver.delete(savedUri, null, null);
                    savedUri = null;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The dialog is dismissed whether or not the copy succeeded.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (savedUri != null) {
                // imagePath becomes the copy's place, DCIM/<app name>/<new file name>, and the
                // saved copy is then shown from imageUri.
                imageUri = savedUri;
                imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + getString(R.string.app_name) + File.separator + fileName;

                ImageLoader.with(ShareActivity.this)
                        .load(imageUri)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(new RequestOptions())
                        .into(imageView);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Used before Android Q: it copies the source into a real file under getSaveDirectory,
     * registers its path with MediaStore, and shares it through a FileProvider uri.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public LoadingDialog progressDialog;
        public File outputFile;
        public Uri savedUri;

        @Override
        public void onPreExecute() {
            progressDialog = new LoadingDialog(ShareActivity.this);
            progressDialog.show(getString(R.string.lbl_removing_watermark));
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The output file name is built on the background thread here, unlike
                // ScopedSaveImageTask, which builds its name in onPreExecute.
                String fileName = CommonUtils.buildFileName(ShareActivity.this) + (isGifUrl ? ".gif" : ".jpg");
                outputFile = new File(getSaveDirectory(), fileName);
                // The source name is taken from imageFile, which onCreate sets from the imagePath
                // extra.
                File sourceFile = new File(StoragePaths.create(getBaseContext()).viewCreationDir, ShareActivity.this.imageFile.getName());

                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                ContentValues values = new ContentValues();
                // Registering the absolute path in the DATA column lets the gallery list the new
                // file; DATE_TAKEN is the file's last-modified time in milliseconds.
                values.put(MediaStore.Images.Media.DATA, outputFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, outputFile.lastModified());
                ShareActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // The uri kept for sharing is a FileProvider uri for the output file, not the
                // MediaStore uri that insert returns.
                savedUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".fileProvider", outputFile);
                ShareActivity.this.getContentResolver().notifyChange(savedUri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Success is judged by the output file existing; only then are imagePath and imageUri
            // switched to the copy and the preview reloaded.
            if (outputFile != null && outputFile.exists()) {
                imagePath = outputFile.getAbsolutePath();
                imageUri = savedUri;
                ImageLoader.with(ShareActivity.this)
                        .load(imageUri)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(new RequestOptions())
                        .into(imageView);
            }
            super.onPostExecute(aVoid);
        }
    }

}
