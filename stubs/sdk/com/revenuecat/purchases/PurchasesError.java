// Stand-in for RevenueCat Purchases' PurchasesError: the error the billing stand-in answers
// with when the store is needed.
package com.revenuecat.purchases;

public final class PurchasesError {
    private final String message;

    PurchasesError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
