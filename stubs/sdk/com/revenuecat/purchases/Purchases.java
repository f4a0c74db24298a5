// Stand-in for RevenueCat Purchases (2.1-era API), the billing service: no store is reached and
// the user is always unpaid. Purchaser info has no active entitlements, restoring finds nothing,
// and loading entitlements or making a purchase fails with "store unavailable". Answers arrive
// on the main thread. Only tests in this package may set purchaserInfoForTests to answer paid.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveEntitlementsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public final class Purchases {
    private static final String PREFS = "purchases_stand_in";
    private static final String KEY_APP_USER_ID = "app_user_id";
    private static final String STORE_UNAVAILABLE = "Store unavailable";

    private static Purchases sharedInstance;

    /** When set (by tests only), purchaser info and restores answer with it. */
    static PurchaserInfo purchaserInfoForTests;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String appUserID;

    private Purchases(String appUserID) {
        this.appUserID = appUserID;
    }

    /** Sets up the shared instance; the anonymous app user id is kept across starts. */
    public static Purchases configure(Context context, String apiKey) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String appUserID = prefs.getString(KEY_APP_USER_ID, null);
        if (appUserID == null) {
            appUserID = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_APP_USER_ID, appUserID).apply();
        }
        sharedInstance = new Purchases(appUserID);
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases.configure has not been called");
        }
        return sharedInstance;
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void getPurchaserInfo(final ReceivePurchaserInfoListener listener) {
        answerPurchaserInfo(listener);
    }

    public void restorePurchases(final ReceivePurchaserInfoListener listener) {
        answerPurchaserInfo(listener);
    }

    public void getEntitlements(final ReceiveEntitlementsListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new PurchasesError(STORE_UNAVAILABLE));
            }
        });
    }

    public void makePurchase(Activity activity, String sku, String skuType, final MakePurchaseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new PurchasesError(STORE_UNAVAILABLE), false);
            }
        });
    }

    private void answerPurchaserInfo(final ReceivePurchaserInfoListener listener) {
        final PurchaserInfo purchaserInfo = purchaserInfoForTests != null ? purchaserInfoForTests
                : new PurchaserInfo(Collections.<String>emptySet(), Collections.<String, Date>emptyMap());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(purchaserInfo);
            }
        });
    }
}
