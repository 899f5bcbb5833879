/*
 * Mutable data holder whose fields are public and also reachable through getter and setter pairs,
 * so code may use either. No value is validated.
 */
package app.cartoon.core.server.model;

/**
 * Settings read from the config server. Every field starts at the Prefs default, so a key the
 * reply lacks (or a reply that is not JSON) stores that default.
 */
public class ServerConfig {
    /** Free cartoons allowed; Prefs default 3. */
    public int cartoonsTotal = 3;
    /**
     * Defaults to false, as rewardAd and popupAsk do.
     */
    public boolean rating = false;
    /** Watermark on free saves; Prefs default true. */
    public boolean watermark = true;
    /**
     * Stays null when no product id is stored, so readers must check before use.
     */
    public String productId = null;
    public boolean rewardAd = false;
    public boolean popupAsk = false;

    public int getCartoonsTotal() {
        return cartoonsTotal;
    }

    public void setCartoonsTotal(int cartoonsTotal) {
        this.cartoonsTotal = cartoonsTotal;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isRewardAd() {
        return rewardAd;
    }

    public void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    public boolean isPopupAsk() {
        return popupAsk;
    }

    public void setPopupAsk(boolean popupAsk) {
        this.popupAsk = popupAsk;
    }
}
