// Stand-in for the OneSignal 3.x push SDK's OSNotificationPayload: the custom data sent with a
// notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
