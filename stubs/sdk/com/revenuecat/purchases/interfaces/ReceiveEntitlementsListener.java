// Stand-in for RevenueCat Purchases' ReceiveEntitlementsListener (2.1-era API).
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Entitlement;
import com.revenuecat.purchases.PurchasesError;

import java.util.Map;

public interface ReceiveEntitlementsListener {
    void onReceived(Map<String, Entitlement> entitlements);

    void onError(PurchasesError error);
}
