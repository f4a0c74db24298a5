package myt.music.apk.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small hint bubble shown below a view of a row, used once on the user's first download.
 */
public class Tooltip {

    private final View anchor;
    private final PopupWindow popup;

    public Tooltip(View anchor, String text) {
        this.anchor = anchor;
        TextView content = new TextView(anchor.getContext());
        content.setText(text);
        content.setTextColor(Color.WHITE);
        content.setPadding(24, 16, 24, 16);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xdd333333));
    }

    public void show() {
        if (anchor.isAttachedToWindow()) {
            popup.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Closes the bubble, fading it out when animated is true.
     */
    public void dismiss(boolean animated) {
        popup.setAnimationStyle(animated ? android.R.style.Animation_Toast : 0);
        popup.update();
        popup.dismiss();
    }
}
