package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request: it carries nothing, since no ad network is reached from here.
 */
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
