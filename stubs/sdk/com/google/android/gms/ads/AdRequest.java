// Stand-in for the Google Mobile Ads SDK's AdRequest: a request that the stand-in ad service
// always fills with a blank ad, so the network extras change nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
