// Stand-in for the real Google Mobile Ads SDK (not served here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Entry point of the ads SDK; initialising does nothing, the rewarded ad never fills. */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Returns a new object on each call, whereas the SDK returns one shared instance.
        return new RewardedVideoAd();
    }
}
