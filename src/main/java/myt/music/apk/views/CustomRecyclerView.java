/*
 * RecyclerView that scales vertical fling velocity before the normal fling handling.
 */
package myt.music.apk.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    float flingMultiplier = 1.2f;

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The compound assignment casts back to int, so 1000 becomes 1200; horizontal velocity is
        // passed on unchanged.
        velocityY *= flingMultiplier;
        return super.fling(velocityX, velocityY);
    }
}
