package myt.music.apk.helpers.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import myt.music.apk.activities.MainActivity;

/**
 * Started by MainActivity on every pause. When the user removes the app's task, it cancels the
 * player notification so that no notification is left for a player that is gone, then stops.
 */
public class NotificationKillerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MainActivity.notificationId);
        stopSelf();
    }
}
