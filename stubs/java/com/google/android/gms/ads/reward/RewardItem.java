// Stand-in for the real Google Mobile Ads SDK (not served here): only the members the app calls.
package com.google.android.gms.ads.reward;

/** The reward a watched video grants. */
public interface RewardItem {
    String getType();

    int getAmount();
}
