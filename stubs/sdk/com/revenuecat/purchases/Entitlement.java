// Stand-in for RevenueCat Purchases' Entitlement (2.1-era API): its offerings by identifier.
package com.revenuecat.purchases;

import java.util.Map;

public final class Entitlement {
    private final Map<String, Offering> offerings;

    Entitlement(Map<String, Offering> offerings) {
        this.offerings = offerings;
    }

    public Map<String, Offering> getOfferings() {
        return offerings;
    }
}
