package myt.music.apk.components;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText drawn in the app's font (assets/fonts/calibri.ttf), semi-bold (weight 600) where
 * the platform supports weights, bold before API 28.
 */
public class FontedDemiBoldEditText extends AppCompatEditText {

    public FontedDemiBoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTypeface(Typeface.create(font, 600, false));
        } else {
            setTypeface(font, Typeface.BOLD);
        }
    }
}
