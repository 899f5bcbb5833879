/*
 * Copies layout view ids into constants so code can refer to them through this class.
 */
package app.ids;

import com.km.cartooncamera.R;

/** Ids of the views in the exit dialogs (enddialog, enddialog2) and the native ad (ad_unified). */
public final class ViewIds {
    /**
     * Each constant holds the R.id value of the same name.
     */
    public static final int adViewBottom = R.id.adViewBottom;
    public static final int btn_exit = R.id.btn_exit;
    public static final int btn_cancel = R.id.btn_cancel;
    /**
     * The ad_ ids are the parts of a native ad view: media, texts, button, icon, price, rating,
     * store and advertiser.
     */
    public static final int ad_media = R.id.ad_media;
    public static final int ad_headline = R.id.ad_headline;
    public static final int ad_body = R.id.ad_body;
    public static final int ad_call_to_action = R.id.ad_call_to_action;
    public static final int ad_app_icon = R.id.ad_app_icon;
    public static final int ad_price = R.id.ad_price;
    public static final int ad_stars = R.id.ad_stars;
    public static final int ad_store = R.id.ad_store;
    public static final int ad_advertiser = R.id.ad_advertiser;
}
