// Stand-in for Google's ads SDK (an ad service that no registry here serves): a request that asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            // Ignores the device id; the SDK builder records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
