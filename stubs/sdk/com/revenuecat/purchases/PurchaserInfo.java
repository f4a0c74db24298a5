// Stand-in for RevenueCat Purchases' PurchaserInfo (2.1-era API): the active entitlements and
// their expiration dates. The billing stand-in only ever makes one without entitlements; the
// package-private constructor is there for tests in this package.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchaserInfo {
    private final Set<String> activeEntitlements;
    private final Map<String, Date> expirationDates;

    PurchaserInfo(Set<String> activeEntitlements, Map<String, Date> expirationDates) {
        this.activeEntitlements = Collections.unmodifiableSet(new HashSet<>(activeEntitlements));
        this.expirationDates = Collections.unmodifiableMap(new HashMap<>(expirationDates));
    }

    public Set<String> getActiveEntitlements() {
        return activeEntitlements;
    }

    public Map<String, Date> getAllExpirationDatesByEntitlement() {
        return expirationDates;
    }
}
