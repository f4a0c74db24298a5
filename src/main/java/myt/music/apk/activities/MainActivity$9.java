package myt.music.apk.activities;

import android.view.View;

class MainActivity$9 implements Runnable {

    final MainActivity activity;

    MainActivity$9(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.nextPageToken.length() > 5 && activity.videoAdapter != null) {
            if (activity.videoAdapter.items == null || activity.videoAdapter.items.size() <= 0) {
                activity.errorText.setVisibility(View.VISIBLE);
                activity.waitProgress.setVisibility(View.INVISIBLE);
            } else {
                activity.showSnackbar("Daha fazla sonuç bulunamadı.");
            }
        } else {
            activity.errorText.setVisibility(View.VISIBLE);
            activity.waitProgress.setVisibility(View.INVISIBLE);
        }
        activity.loadingProgress.setVisibility(View.GONE);
    }
}
