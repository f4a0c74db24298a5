/*
 * Handles taps on OneSignal notifications. When the payload's additional data carries a non-empty
 * arama value, that text is searched; a missing key, an empty value or no additional data at all
 * starts the splash screen instead. The Application is kept so activities can be started from
 * outside any activity.
 */
package myt.music.apk.helpers;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.onesignal.OSNotificationOpenResult;

import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.splashScreen;

import org.json.JSONObject;

public class NotificationOpenHandler  implements OneSignal.NotificationOpenedHandler {

    private Application application;

    public NotificationOpenHandler(Application application) {
        this.application = application;
    }

    private void launchSplash() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an Application context,
        // and CLEAR_TASK removes any activities already in that task.
        application.startActivity(
                new Intent(application, splashScreen.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void openSearch(String search) {
        // If MainActivity is already live, the search runs in it directly; otherwise the text goes
        // to the splash screen as the toBeSearched extra.
        if (MainActivity.instance != null) {
            MainActivity.isSearchActive = true;
            MainActivity.instance.search(search, "");
        } else {
            Intent intent = new Intent(application, splashScreen.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("toBeSearched", search);
            application.startActivity(intent);
        }
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject additionalData = result.notification.payload.additionalData;
        if (additionalData != null) {
            String search = additionalData.optString("arama", null);
            if (search != null && !search.equals("")) {
                openSearch(search);
                return;
            }
        }

        launchSplash();
    }
}
