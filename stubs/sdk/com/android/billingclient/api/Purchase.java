// Stand-in for the Google Play Billing Library's Purchase: only named in purchase callbacks;
// the billing stand-in makes no purchase, so none is ever created.
package com.android.billingclient.api;

public class Purchase {
    private Purchase() {
    }
}
