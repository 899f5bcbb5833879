// Stand-in for the real Google Mobile Ads SDK (not served here): only the members the app calls.
package com.google.android.gms.ads;

/** An ad request; carries nothing since no ad is ever served. */
public class AdRequest {
    /** No ad is available for the request (the only outcome of this stand-in). */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Ignores the id, which the SDK uses to serve test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
