package myt.music.apk;

import android.app.Application;

import com.onesignal.OneSignal;
import com.revenuecat.purchases.Purchases;

import myt.music.apk.helpers.NotificationOpenHandler;

/**
 * The application: registers the push-notification open handler and configures the purchase
 * service that the screens query through Purchases.getSharedInstance().
 */
public class App extends Application {

    /**
     * Placeholder in the style of the ad unit ids; the purchase service needs its real key.
     */
    public static final String PURCHASES_API_KEY = "YOUR_PURCHASES_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenHandler(this))
                .init();
        Purchases.configure(this, PURCHASES_API_KEY);
    }
}
