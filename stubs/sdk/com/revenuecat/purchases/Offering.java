// Stand-in for RevenueCat Purchases' Offering (2.1-era API): one store product of an
// entitlement.
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public final class Offering {
    private final SkuDetails skuDetails;

    Offering(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
