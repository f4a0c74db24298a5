// Stand-in for the OneSignal 3.x push SDK: registers with no push service and receives nothing.
// It keeps the opened-handler given at init and calls it only when a notification is opened,
// which here happens through notificationOpened(JSONObject) (used by tests).
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public final class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Opens a notification carrying the given additional data: the registered handler gets it. */
    public static void notificationOpened(JSONObject additionalData) {
        if (openedHandler == null) {
            return;
        }
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        openedHandler.notificationOpened(result);
    }

    public static final class Builder {
        private NotificationOpenedHandler handler;

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
