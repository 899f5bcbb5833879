package app.ads;

import android.app.Activity;
import android.app.Application;

import e.c.b.b.a.i_2;
import e.c.b.b.a.k;

/**
 * All state is static, so one set of ads and listeners is shared across the process.
 */
public class AdController {


    public interface AdClosedListener {
        public void onAdClosed();
    }

    public static Application application;
    public static String appId, firstAdId, laterAdId, rewardAdId;
    public static i_2 interstitialAd;
    public static e.c.b.b.a.b0.c_2 rewardedAd;
    public static boolean interstitialLoaded=false;

    public static String getRewardAdId() {
        return rewardAdId;
    }

    public static e.c.b.b.a.b0.c_2 getRewardedAd() {
        return rewardedAd;
    }

    public static boolean disabled;
    public static int loadCount = 0;
    public static int adIntervalMs = 60000;
    public static long lastAdTime = 0;

    public static AdClosedListener getRewardListener() {
        return rewardListener;
    }

    public static AdClosedListener rewardListener;

    /**
     * coins and activity are not read. The listener replaces any earlier one, and rewardedAd must
     * already be set by init.
     */
    public static void showRewardAd(int coins, Activity activity, AdClosedListener listener){
        rewardListener = listener;
        rewardedAd.s();
    }
    /**
     * Returns null when the named string resource cannot be resolved or read.
     */
    public static String getStringResource(Application app, String res_name) {
        String name = app.getPackageName();
        try {
            int resId = app.getResources().getIdentifier(res_name, "string", name);
            String msg = "Resid = " + resId;
            String value = app.getString(resId);
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the application and ad unit ids first, so those are set even when setup stops early.
     */
    public static void init(Application app, boolean isDisabled, AdClosedListener listener) {
        disabled = isDisabled;
        appId = getStringResource(app, "appid");
        firstAdId = getStringResource(app, "firsttimeadmobad");
        laterAdId = getStringResource(app, "lateradmobad");
        rewardAdId = getStringResource(app, "reward_video");
        String test = "App Id :" + appId + ", First ad :" + firstAdId + ", Later ad :" + laterAdId+ ", Reward:"+rewardAdId+" , disable="+disabled;
        application = app;
        // A missing first ad id or disabled ads leaves interstitialAd and rewardedAd unset.
        if (firstAdId == null ||disabled)
            return;
        k.b(application, appId);
        interstitialAd = new i_2(application);
        interstitialAd.f(firstAdId);
        e.c.b.b.a.d_2 adRequest = new e.c.b.b.a.d_2.a().d();
        long curtime = System.currentTimeMillis();
        // Only this first interstitial forwards j() to the init listener; replacements from
        // loadLaterAd drop it.
        interstitialAd.d(new e.c.b.b.a.b() {
            @Override
            public void j() {
                if(listener!=null)
                    listener.onAdClosed();
            }

            // Starts the replacement for laterAdId before setting interstitialLoaded.
            @Override
            public void f() {
                loadLaterAd();
                interstitialLoaded=true;
            }
        });
        interstitialAd.c(adRequest);

        rewardedAd = k.a(application);
        rewardedAd.G(new e.c.b.b.a.b0.d_2() {
            @Override
            public void C0() {
                // Every C0 starts another reward load with the same reward ad id.
                getRewardedAd().F(getRewardAdId(), new e.c.b.b.a.d_2.a().d());

            }

            @Override
            public void F0() {

            }

            @Override
            public void G0() {

            }

            @Override
            public void J0() {

            }

            @Override
            public void K0(e.c.b.b.a.b0.b reward) {
                String s1 = "onRewarded: " + reward.m() + ", Amount:" + reward.b0();

                // The reward listener is reached through K0 as well, with the same onAdClosed
                // callback.
                if(getRewardListener()!=null)
                    getRewardListener().onAdClosed();

            }

            @Override
            public void N() {

            }

            @Override
            public void P() {

            }

            @Override
            public void x0(int i) {
                String s = "onRewardedVideoAdFailedToLoad :" + i;
            }
        });

        rewardedAd.F(rewardAdId, new e.c.b.b.a.d_2.a().d());
        // loadCount starts from zero here; every loadLaterAd call adds one.
        loadCount = 0;
    }
    /**
     * Each call replaces interstitialAd and restarts the clock, so isInterstitialReady stays false
     * for adIntervalMs, 60000 ms by default.
     */
    public static void loadLaterAd() {
        lastAdTime = System.currentTimeMillis();
        loadCount++;
        interstitialAd = new i_2(application);
        interstitialAd.f(laterAdId);
        e.c.b.b.a.d_2 adRequest = new e.c.b.b.a.d_2.a().d();
        long curtime = System.currentTimeMillis();
        interstitialAd.d(new e.c.b.b.a.b() {
            @Override
            public void j() {
            }

            // Every f() on a later ad chains to a fresh instance through another loadLaterAd call.
            @Override
            public void f() {
                loadLaterAd();
            }
        });
        interstitialAd.c(adRequest);
    }

    /**
     * Always false when disabled. A null interstitialAd triggers init with no listener and still
     * returns false.
     */
    public static boolean isInterstitialReady(Application app) {
        String st = "IsReady - interstitial=";
        if (interstitialAd != null) {
            st += "Not null. loaded = " + interstitialAd.b();
        } else {
            st += "null";
        }
        st += ", Time Diff=" + (System.currentTimeMillis() - lastAdTime);
        if(disabled)
            return false;
        boolean ret;
        if (interstitialAd == null) {
            init(app, false, null);
            ret = false;
        } else {
            // The gap must strictly exceed adIntervalMs, e.g. 60001 ms with the default.
            ret = interstitialAd.b() && (System.currentTimeMillis() - lastAdTime)>AdController.adIntervalMs;
        }
        return ret;
    }

    public static boolean adEnabledFlag =false;
    /**
     * app is ignored and adEnabledFlag is not consulted here.
     */
    public static boolean isAdEnabled(Application app) {
        return true;
    }

    public static boolean isRewardReady() {
        if (rewardedAd == null)
            return false;
        else
            return rewardedAd.E();
    }

    public static void showInterstitial() {
        if (interstitialAd == null || disabled)
            return;
        // When both flags are set, this call only clears interstitialLoaded and shows nothing.
        if(adEnabledFlag && interstitialLoaded) {
            interstitialLoaded = false;
            return;
        }
        if (interstitialAd.b())
            interstitialAd.i();
    }

    public static void showExitDialog(Activity activity){
        ExitDialog.show(activity);
    }
}
