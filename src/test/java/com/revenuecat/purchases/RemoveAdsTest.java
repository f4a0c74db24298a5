/*
 * Checks the remove-ads action bar card in both purchase states. Each test starts the app through
 * AppTest's launch path, so any purchase state has to be set before launchMain.
 */
package com.revenuecat.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import myt.music.apk.AppTest;
import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.views.InAppPurchaseDialog;
import myt.music.apk.views.MessageDialog;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The remove-ads card. Unpaid (the billing stand-in's only answer) it opens the purchase
 * dialog, whose offerings fail and whose restore finds nothing; paid (set here, in the stand-in's
 * package, as only tests may) it shows the VIP expiry.
 */
public class RemoveAdsTest extends AppTest {

    /**
     * purchaserInfoForTests is static, so a paid state left set here would make every later test
     * launch with ads removed.
     */
    @After
    public void unpaid() {
        Purchases.purchaserInfoForTests = null;
    }

    @Test
    public void unpaidCardOpensPurchaseDialogWhoseStoreFailsAndRestoreFindsNothing() {
        MainActivity main = launchMain();
        main.findViewById(R.id.remove_ads_actionbar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InAppPurchaseDialog && dialog.isShowing());
        dialog.findViewById(R.id.redeem_restore_bought).performClick();
        // Lets the failed offerings and restore results reach the main thread before the dialog
        // and toasts are checked.
        run(100);
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.showedToast("Market açılırken bir hata oluştu."));
        assertTrue(ShadowToast.showedToast("Daha önceden bir satın alma işlemi yapmadınız ya da kullanım süreniz dolmuş. Aksi durumda iletişime geçiniz."));
        // Neither failure closes the main screen behind the dialog.
        assertFalse(main.isFinishing());
    }

    @Test
    public void paidCardShowsVipExpiry() {
        Date expiry = new Date(4102444800000L);
        // One active entitlement with a fixed expiry, set before launch because the next assert
        // shows that the ads-removed state is read while the app starts.
        Purchases.purchaserInfoForTests = new PurchaserInfo(Collections.singleton("PROANNUAL"), Collections.singletonMap("PROANNUAL", expiry));
        MainActivity main = launchMain();
        assertTrue(main.isAdsRemoved);
        main.findViewById(R.id.remove_ads_actionbar).performClick();
        run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        // Expected text is vip_info followed directly by the expiry in dd/MM/yyyy HH:mm, formatted
        // in the test JVM's default time zone.
        assertEquals(main.getString(R.string.vip_info) + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(expiry),
                ((TextView) dialog.findViewById(R.id.txtMain)).getText().toString());
    }
}
