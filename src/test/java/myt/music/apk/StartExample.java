/*
 * Launches the main screen with storage granted, lets it run for a second, then prints each
 * laid-out row's song name. The duration is added when its view is visible, and the error text is
 * printed if the error view shows. The window's decor view is then drawn into an ARGB_8888 bitmap
 * at the configured 400×720 dp xhdpi size and written as a PNG. Native graphics mode gives draw()
 * real pixels.
 */
package myt.music.apk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app from its launcher activity against the local servers, prints
 * what the main screen shows and writes a picture of it to target/start-screen.png. Kept out of
 * the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        grantStorage();
        MainActivity main = launchMain();
        run(1000);
        System.out.println("Main screen of " + main.getString(R.string.app_name) + " (server " + LocalServers.backendUrl() + "):");
        // Only attached child views are listed, so rows outside the laid-out area are not printed.
        for (int i = 0; i < main.resultList.getChildCount(); i++) {
            TextView title = main.resultList.getChildAt(i).findViewById(R.id.songName);
            TextView duration = main.resultList.getChildAt(i).findViewById(R.id.duration);
            // Children without a songName view are skipped.
            if (title != null) {
                System.out.println("  " + title.getText() + (duration.getVisibility() == View.VISIBLE ? "  " + duration.getText() : ""));
            }
        }
        TextView error = main.findViewById(R.id.error_tv);
        if (error.getVisibility() == View.VISIBLE) {
            System.out.println("  error: " + error.getText());
        }
        View window = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + file.getAbsolutePath());
    }
}
