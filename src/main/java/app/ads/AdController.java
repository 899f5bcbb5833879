/*
 * Keeps all AdMob interstitial and rewarded-video state in static fields that the whole app
 * shares. init reads the ad unit ids from string resources, loads a first interstitial with
 * firstAdId, and loads a rewarded ad. Each time an interstitial closes, loadLaterAd swaps in a new
 * one built on laterAdId and stamps lastAdTime. isInterstitialReady uses that stamp to space ads
 * by adIntervalMs. A rewarded ad reloads after each close. showRewardAd uses rewardedAd directly,
 * so init must first have run with ads enabled and a non-null firstAdId.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdController {


    public interface AdClosedListener {
        public void onAdClosed();
    }

    public static Application application;
    /**
     * Filled by init from string resources; each is null when its resource is missing.
     */
    public static String appId, firstAdId, laterAdId, rewardAdId;
    public static InterstitialAd interstitialAd;
    public static RewardedVideoAd rewardedAd;
    /**
     * Set to true only when the first interstitial (the one from init) closes; showInterstitial
     * clears it.
     */
    public static boolean interstitialLoaded=false;

    public static String getRewardAdId() {
        return rewardAdId;
    }

    public static RewardedVideoAd getRewardedAd() {
        return rewardedAd;
    }

    public static boolean disabled;
    /**
     * Set to 0 at the end of init and raised by one on each loadLaterAd call.
     */
    public static int loadCount = 0;
    public static int adIntervalMs = 60000;
    /**
     * Starts at 0, so before any interstitial has closed, the time gap in isInterstitialReady is
     * the whole epoch time in milliseconds and always exceeds adIntervalMs.
     */
    public static long lastAdTime = 0;

    public static AdClosedListener getRewardListener() {
        return rewardListener;
    }

    public static AdClosedListener rewardListener;

    /**
     * The listener is stored in a static field and called later from onRewarded, so a newer call
     * replaces a listener that is still waiting.
     */
    public static void showRewardAd(int coins, Activity activity, AdClosedListener listener){
        rewardListener = listener;
        rewardedAd.show();
    }
    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException, which this method turns into null.
     */
    public static String getStringResource(Application app, String res_name) {
        String name = app.getPackageName();
        try {
            int resId = app.getResources().getIdentifier(res_name, "string", name);
            return app.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    public static void init(Application app, boolean isDisabled, AdClosedListener listener) {
        disabled = isDisabled;
        appId = getStringResource(app, "appid");
        firstAdId = getStringResource(app, "firsttimeadmobad");
        laterAdId = getStringResource(app, "lateradmobad");
        rewardAdId = getStringResource(app, "reward_video");
        application = app;
        // The ids and application are stored before this return, so a later init call can retry;
        // interstitialAd and rewardedAd stay null.
        if (firstAdId == null ||disabled)
            return;
        MobileAds.initialize(application, appId);
        interstitialAd = new InterstitialAd(application);
        interstitialAd.setAdUnitId(firstAdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Only this first interstitial forwards onAdLoaded to the init listener; replacements from
        // loadLaterAd drop it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(listener!=null)
                    listener.onAdClosed();
            }

            @Override
            public void onAdClosed() {
                loadLaterAd();
                // loadLaterAd has already swapped in the new instance by the time the flag is set.
                interstitialLoaded=true;
            }
        });
        interstitialAd.loadAd(adRequest);

        rewardedAd = MobileAds.getRewardedVideoAdInstance(application);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdClosed() {
                // Every onRewardedVideoAdClosed starts another reward load with the same reward ad id.
                getRewardedAd().loadAd(getRewardAdId(), new AdRequest.Builder().build());

            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                // The reward listener is reached through onRewarded as well, with the same onAdClosed
                // callback.
                if(getRewardListener()!=null)
                    getRewardListener().onAdClosed();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }
        });

        rewardedAd.loadAd(rewardAdId, new AdRequest.Builder().build());
        loadCount = 0;
    }
    public static void loadLaterAd() {
        // The timestamp is taken when an ad closes, so the interval in isInterstitialReady is
        // measured from that close.
        lastAdTime = System.currentTimeMillis();
        loadCount++;
        interstitialAd = new InterstitialAd(application);
        interstitialAd.setAdUnitId(laterAdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            // Every onAdClosed on a later ad chains to a fresh instance through another loadLaterAd call.
            @Override
            public void onAdClosed() {
                loadLaterAd();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    public static boolean isInterstitialReady(Application app) {
        String st = "IsReady - interstitial=";
        if (interstitialAd != null) {
            st += "Not null. loaded = " + interstitialAd.isLoaded();
        } else {
            st += "null";
        }
        st += ", Time Diff=" + (System.currentTimeMillis() - lastAdTime);
        if(disabled)
            return false;
        boolean ret;
        if (interstitialAd == null) {
            // A missing interstitial causes a re-init with ads enabled; this call still returns
            // false, and a later call can succeed once the ad loads.
            init(app, false, null);
            ret = false;
        } else {
            // Example: the last close at 10,000 ms and now 65,000 ms gives a gap of 55,000, which
            // is not greater than 60,000, so the result is false even when the ad is loaded.
            ret = interstitialAd.isLoaded() && (System.currentTimeMillis() - lastAdTime)>AdController.adIntervalMs;
        }
        return ret;
    }

    public static boolean adEnabledFlag =false;
    public static boolean isAdEnabled(Application app) {
        return true;
    }

    public static boolean isRewardReady() {
        if (rewardedAd == null)
            return false;
        else
            return rewardedAd.isLoaded();
    }

    public static void showInterstitial() {
        if (interstitialAd == null || disabled)
            return;
        // While adEnabledFlag is false (its initial value) this branch is skipped. When both are
        // true, one show request after the first interstitial closes is dropped and the flag is
        // cleared.
        if(adEnabledFlag && interstitialLoaded) {
            interstitialLoaded = false;
            return;
        }
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    public static void showExitDialog(Activity activity){
        ExitDialog.show(activity);
    }
}
