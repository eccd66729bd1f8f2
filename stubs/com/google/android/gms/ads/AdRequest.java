/*
 * Stand-in for the Google Mobile Ads request, an ad service that is not rebuilt here: it carries
 * nothing, since no ad ever loads.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
