/*
 * Fetches unified native ads with AdLoader, asking for up to three per request, and holds ads that
 * arrive with no empty container in the pendingAds queue. showNextAd pops a queued ad into a
 * container. If the queue is empty, it starts a load aimed at that container instead. After
 * popping the last queued ad, it prefetches with no container, so later arrivals go to the queue.
 * inflateAd and populateAdView turn one ad into a filled UnifiedNativeAdView that replaces
 * whatever the container held.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.NoSuchElementException;

public class NativeAdHelper {

    public static Deque<UnifiedNativeAd> pendingAds = new ArrayDeque<UnifiedNativeAd>();
    private static Deque<UnifiedNativeAd> showingAds = new ArrayDeque<UnifiedNativeAd>();


    /**
     * Same lookup as AdController.getStringResource: a missing name makes getString throw, and the
     * result is null.
     */
    public static String getStringResource(Context context, String res_name) {
        String name = context.getPackageName();
        try {
            int resId = context.getResources().getIdentifier(res_name, "string", name);
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadNativeAd(final Activity act, final ViewGroup layout) {
        // Without a native_advanced string resource nothing is requested, and the container stays
        // as it was.
        String native_ad_id = getStringResource(act.getApplication(), "native_advanced");
        if (native_ad_id == null)
            return;
        AdLoader.Builder builder = new AdLoader.Builder(act, native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // A null layout marks a prefetch, and a layout that already has children is taken
                // as filled. With three ads per request, the first ad fills an empty layout and
                // the others go to the queue.
                if (layout == null || layout.getChildCount() > 0) {
                    pendingAds.add(unifiedNativeAd);
                } else
                    inflateAd(layout, act, unifiedNativeAd);
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build())
                .build();


        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        requestBuilder.addTestDevice("4095CC5EC172C7760F0AB2E7F332F223");
        // Up to three ads can come back from this one request, and each one runs the loaded
        // callback above separately.
        adLoader.loadAds(requestBuilder.build(),3);

    }

    public static void inflateAd(ViewGroup holder, Activity act, UnifiedNativeAd unifiedNativeAd) {
        // The layout must have a UnifiedNativeAdView at its root, or this cast throws.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) act.getLayoutInflater().inflate(LayoutIds.ad_unified, null);
        populateAdView(unifiedNativeAd, adView);
        holder.setVisibility(View.VISIBLE);
        // Existing children are removed so that only the new ad view remains in the holder.
        holder.removeAllViews();
        holder.addView(adView);
    }

    /**
     * The views are found by id inside the inflated ad layout. The casts below require those views
     * to be a TextView, Button, AppCompatImageView or RatingBar, or a ClassCastException is
     * thrown. The headline is set without a null check, while each other asset is checked.
     */
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(ViewIds.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(ViewIds.ad_headline));
        adView.setBodyView(adView.findViewById(ViewIds.ad_body));
        adView.setCallToActionView(adView.findViewById(ViewIds.ad_call_to_action));
        adView.setIconView(adView.findViewById(ViewIds.ad_app_icon));
        adView.setPriceView(adView.findViewById(ViewIds.ad_price));
        adView.setStarRatingView(adView.findViewById(ViewIds.ad_stars));
        adView.setStoreView(adView.findViewById(ViewIds.ad_store));
        adView.setAdvertiserView(adView.findViewById(ViewIds.ad_advertiser));

                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the empty slot's space in the layout, whereas the icon uses GONE
            // below and collapses its space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((AppCompatImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd is called after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);

// Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // For video ads, a lifecycle callback is registered whose onVideoEnd only defers to the
        // default behaviour.
        if (vc.hasVideoContent()) {
            float aspect = vc.getAspectRatio();
            String s1 = String.format(Locale.getDefault(), "Video status: Ad contains a %.2f:1 video asset.", aspect);
            // Register video lifecycle callbacks with the video controller.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    public static void showNextAd(ViewGroup view, Activity act) {
        UnifiedNativeAd nextAd;
        try {
            // pop on an empty ArrayDeque throws NoSuchElementException, and that exception selects
            // the load-into-this-view path.
            nextAd = pendingAds.pop();
        } catch (NoSuchElementException e) {
            loadNativeAd(act, view);
            return;
        }

        inflateAd(view, act, nextAd);
        // Once the queue is empty, a load with no container refills it for the next call.
        if (pendingAds.size() <= 0)
            loadNativeAd(act, null);
    }


}
