/*
 * Shows a subscription dialog with a monthly and a yearly plan, built from RevenueCat
 * entitlements, plus a control to restore earlier purchases. onCreate binds the views and wires
 * the restore click. It then asks for entitlements asynchronously, and the callback fills each
 * plan's title, description and price from its SkuDetails and attaches a purchase click. A
 * purchase or restore that comes back with a matching active entitlement writes "isAdsRemoved" to
 * preferences, shows a welcome toast, relaunches splashScreen and finishes the host activity.
 * Failures dismiss the dialog with a toast. Restore and purchase results are logged through
 * MainActivity.instance.analytics, so that instance must be non-null while the dialog is in use.
 */
package myt.music.apk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;

import java.util.Map;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.splashScreen;

/**
 * Dialog tied to the launching activity, which serves as the toast context, the purchase host and
 * the activity that is finished after a successful purchase or restore.
 */
public class InAppPurchaseDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Kept separately from the dialog because the anonymous callbacks use it to run UI work on the
     * main thread and to start splashScreen.
     */
    public Activity activity;
    /**
     * Stays null until onCreate assigns it to this; the anonymous callbacks dismiss the dialog
     * through it.
     */
    public Dialog dialog;

    LinearLayout monthlyPlan, yearlyPlan;
    TextView priceYearly, priceMonthly, titleYearly, titleMonthly, descYearly, descMonthly, beforePrice;

    /**
     * When true, any dismissal of the dialog calls MainActivity.instance.checkConsentStatus()
     * through the listener set at the end of onCreate.
     */
    boolean refreshOnDismiss = false;
    LinearLayout restoreLayout;

    /**
     * Only stores its arguments; views and entitlements are loaded when the dialog is shown and
     * onCreate runs.
     */
    public InAppPurchaseDialog(Activity a, boolean refreshOnDismiss) {
        super(a);
        this.activity = a;
        this.refreshOnDismiss = refreshOnDismiss;
    }

    /**
     * Returns everything before the last "(", so "Pro Plan (Music)" becomes "Pro Plan " with the
     * trailing space kept. The input must contain "(", because lastIndexOf returns -1 otherwise
     * and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public String stripTrailingParens(String s) {
        return s.substring(0, s.lastIndexOf("("));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.in_app_purchase_dialog);
        // Lets the anonymous listeners below dismiss this dialog without a qualified this.
        dialog = this;

        monthlyPlan = findViewById(R.id.monthly_plan);
        yearlyPlan = findViewById(R.id.yearly_plan);
        priceYearly = findViewById(R.id.price_yearly);
        priceMonthly = findViewById(R.id.price_monthly);
        titleMonthly = findViewById(R.id.txt_paid_title_monthly);
        titleYearly = findViewById(R.id.txt_paid_title_yearly);
        descYearly = findViewById(R.id.txt_paid_desc_yearly);
        descMonthly = findViewById(R.id.txt_paid_desc_monthly);
        restoreLayout = findViewById(R.id.redeem_restore_bought);
        beforePrice = findViewById(R.id.before_price);

        // The layout is made clickable and focusable here so that the restore row reacts to taps.
        restoreLayout.setClickable(true);
        restoreLayout.setFocusable(true);
        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restore is asynchronous. Each UI change in the callback is posted through
                // activity.runOnUiThread, so it runs on the main thread whichever thread delivers
                // the result.
                Purchases.getSharedInstance().restorePurchases(new com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener() {
                    @Override
                    public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                        Bundle bundle1 = new Bundle();
                        // Either entitlement counts as a restore: "PRO" is the monthly one and
                        // "PROANNUAL" the yearly one, matching the keys used when the plans are
                        // built below.
                        if (purchaserInfo.getActiveEntitlements().contains("PRO") || purchaserInfo.getActiveEntitlements().contains("PROANNUAL")) {
                            //Check if the entitlement is active
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag goes into the preferences file named after the
                                    // app_name string. commit() writes synchronously, so the flag
                                    // is stored before the relaunch below.
                                    SharedPreferences.Editor editor = MainActivity.instance.getSharedPreferences(MainActivity.instance.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("isAdsRemoved", true);
                                    editor.commit();
                                    Toast.makeText(activity, activity.getString(R.string.vip_welcome), Toast.LENGTH_LONG).show();
                                    // Starts splashScreen and finishes the host activity, so the
                                    // app continues from the splash screen and not from the
                                    // current screen.
                                    Intent intent = new Intent(activity, splashScreen.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            });

                            // The event bundle is filled on the callback thread while the Runnable
                            // is only queued, so logging does not wait for the UI work.
                            bundle1.putBoolean("geri_yüklendi", true);
                        } else {
                            // No active entitlement means nothing was restored: the dialog closes
                            // and a toast is shown, without touching the preference.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(activity, "Daha önceden bir satın alma işlemi yapmadınız ya da kullanım süreniz dolmuş. Aksi durumda iletişime geçiniz.", Toast.LENGTH_LONG).show();
                                }
                            });
                            bundle1.putBoolean("geri_yüklendi", false);
                        }
                        // Both restore branches log "hata" as false; only onError below logs it as
                        // true, which separates "nothing to restore" from a failed call.
                        bundle1.putBoolean("hata", false);
                        MainActivity.instance.analytics.logEvent("geri_yükleme_tıklama", bundle1);
                    }

                    @Override
                    public void onError(@NonNull PurchasesError error) {
                        // A failed restore logs "geri_yüklendi" false with "hata" true, then
                        // dismisses the dialog with an error toast.
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("geri_yüklendi", false);
                        bundle1.putBoolean("hata", true);
                        MainActivity.instance.analytics.logEvent("geri_yükleme_tıklama", bundle1);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(activity, "Geri yükleme işlemi sırasında hata oluştu.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });

        // Entitlements arrive as a map keyed by entitlement id. Each plan layout is shown or
        // hidden only after this callback runs.
        Purchases.getSharedInstance().getEntitlements(new com.revenuecat.purchases.interfaces.ReceiveEntitlementsListener() {
            @Override
            public void onReceived(@NonNull Map<String, com.revenuecat.purchases.Entitlement> offerings) {
                // A null map hides both plans and leaves the dialog with only the restore option.
                if (offerings == null) {
                    monthlyPlan.setVisibility(View.GONE);
                    yearlyPlan.setVisibility(View.GONE);
                } else {
                    // The monthly plan expects an offering keyed "monthly" inside the "PRO"
                    // entitlement and reads its SkuDetails for every text shown.
                    if (offerings.containsKey("PRO")) {
                        //Monthly
                        monthlyPlan.setVisibility(View.VISIBLE);
                        final Offering proMonthly = offerings.get("PRO").getOfferings().get("monthly");
                        final com.android.billingclient.api.SkuDetails product = proMonthly.getSkuDetails();
                        descMonthly.setText(product.getDescription());
                        titleMonthly.setText(stripTrailingParens(product.getTitle()));
                        priceMonthly.setText(product.getPrice());
                        // The struck-through "before" price is computed from the monthly product
                        // alone, as getPriceAmountMicros() × 12 / 1,000,000. For example, 2,990,000 gives "35.88". It
                        // is formatted with the default locale, so the decimal separator may be a
                        // comma.
                        beforePrice.setText(String.format("%.2f", product.getPriceAmountMicros() * 12 / (float) 1000000));
                        // ORing in STRIKE_THRU_TEXT_FLAG keeps the paint flags the view already
                        // has and only adds the line through the text.
                        beforePrice.setPaintFlags(beforePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        // Starts a purchase of the monthly SKU as a "subs" (subscription) product,
                        // with the activity as host for the billing flow.
                        monthlyPlan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Purchases.getSharedInstance().makePurchase(activity, product.getSku(), "subs", new com.revenuecat.purchases.interfaces.MakePurchaseListener() {
                                    @Override
                                    public void onCompleted(@NonNull com.android.billingclient.api.Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                                        // Success counts only if "PRO" is now active. A completed
                                        // purchase without it neither logs, dismisses nor changes
                                        // any preference.
                                        if (purchaserInfo.getActiveEntitlements().contains("PRO")) {
                                            //Check if the entitlement is active

                                            Bundle bundle1 = new Bundle();
                                            bundle1.putBoolean("satın_alındı", true);
                                            bundle1.putBoolean("hata", false);
                                            bundle1.putBoolean("kullanıcı_iptal_etti", false);
                                            // The monthly and yearly flows log under separate
                                            // event names but with the same three keys.
                                            MainActivity.instance.analytics.logEvent("satın_alma_işlemi_aylık", bundle1);

                                            // Same success sequence as a restore: a welcome toast,
                                            // a synchronous preference commit, then a relaunch
                                            // from splashScreen.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(R.string.vip_welcome), Toast.LENGTH_LONG).show();
                                                    SharedPreferences.Editor editor = MainActivity.instance.getSharedPreferences(MainActivity.instance.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                                    editor.putBoolean("isAdsRemoved", true);
                                                    editor.commit();
                                                    Intent intent = new Intent(activity, splashScreen.class);
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                }
                                            });


                                        }
                                    }

                                    // "hata" is the inverse of userCancelled, so a cancel logs
                                    // hata=false, kullanıcı_iptal_etti=true, and a real error logs
                                    // the reverse. The toast text is chosen the same way.
                                    @Override
                                    public void onError(@NonNull PurchasesError error, Boolean userCancelled) {
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putBoolean("satın_alındı", false);
                                        bundle1.putBoolean("hata", !userCancelled);
                                        bundle1.putBoolean("kullanıcı_iptal_etti", userCancelled);
                                        MainActivity.instance.analytics.logEvent("satın_alma_işlemi_aylık", bundle1);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                if (userCancelled)
                                                    Toast.makeText(activity, "Satın alma işlemi kullanıcı tarafından iptal edildi.", Toast.LENGTH_LONG).show();
                                                else
                                                    Toast.makeText(activity, "Satın alma işlemi sırasında bir hata oluştu.", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });

                            }
                        });
                    } else {
                        // Without a "PRO" entitlement the monthly plan is hidden, and the yearly
                        // check below runs independently.
                        monthlyPlan.setVisibility(View.GONE);
                    }

                    // The yearly plan mirrors the monthly one, using the "PROANNUAL" entitlement
                    // and the "annual" offering, and it sets no struck-through price.
                    if (offerings.containsKey("PROANNUAL")) {
                        //Annual
                        yearlyPlan.setVisibility(View.VISIBLE);
                        final Offering proYearly = offerings.get("PROANNUAL").getOfferings().get("annual");
                        final com.android.billingclient.api.SkuDetails product = proYearly.getSkuDetails();
                        descYearly.setText(product.getDescription());
                        titleYearly.setText(stripTrailingParens(product.getTitle()));
                        priceYearly.setText(product.getPrice());

                        // Purchases the yearly SKU as a subscription; success is judged by
                        // "PROANNUAL", not "PRO".
                        yearlyPlan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Purchases.getSharedInstance().makePurchase(activity, product.getSku(), "subs", new com.revenuecat.purchases.interfaces.MakePurchaseListener() {
                                    @Override
                                    public void onCompleted(@NonNull com.android.billingclient.api.Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                                        if (purchaserInfo.getActiveEntitlements().contains("PROANNUAL")) {
                                            //Check if the entitlement is active

                                            Bundle bundle1 = new Bundle();
                                            bundle1.putBoolean("satın_alındı", true);
                                            bundle1.putBoolean("hata", false);
                                            bundle1.putBoolean("kullanıcı_iptal_etti", false);
                                            MainActivity.instance.analytics.logEvent("satın_alma_işlemi_yıllık", bundle1);

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(R.string.vip_welcome), Toast.LENGTH_LONG).show();
                                                    SharedPreferences.Editor editor = MainActivity.instance.getSharedPreferences(MainActivity.instance.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                                    editor.putBoolean("isAdsRemoved", true);
                                                    editor.commit();
                                                    Intent intent = new Intent(activity, splashScreen.class);
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                }
                                            });

                                        }
                                    }

                                    @Override
                                    public void onError(@NonNull PurchasesError error, Boolean userCancelled) {
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putBoolean("satın_alındı", false);
                                        bundle1.putBoolean("hata", !userCancelled);
                                        bundle1.putBoolean("kullanıcı_iptal_etti", userCancelled);
                                        MainActivity.instance.analytics.logEvent("satın_alma_işlemi_yıllık", bundle1);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                if (userCancelled)
                                                    Toast.makeText(activity, "Satın alma işlemi kullanıcı tarafından iptal edildi.", Toast.LENGTH_LONG).show();
                                                else
                                                    Toast.makeText(activity, "Satın alma işlemi sırasında bir hata oluştu.", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        yearlyPlan.setVisibility(View.GONE);
                    }
                }
            }

            // If entitlements cannot be fetched, the dialog is closed with a toast, because no
            // plan can be shown.
            @Override
            public void onError(@NonNull PurchasesError error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, "Market açılırken bir hata oluştu.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Registered once in onCreate, so it fires on every dismissal, including those from the
        // purchase and restore callbacks. Its parameter shadows the dialog field.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (refreshOnDismiss)
                    MainActivity.instance.checkConsentStatus();
            }
        });


    }
}
