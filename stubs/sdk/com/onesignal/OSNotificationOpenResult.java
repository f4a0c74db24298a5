// Stand-in for the OneSignal 3.x push SDK's OSNotificationOpenResult: the notification the user
// opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
