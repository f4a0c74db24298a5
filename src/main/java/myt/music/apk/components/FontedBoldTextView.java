/*
 * Sets the bundled calibri.ttf asset in bold on the text view when it is built, loading the
 * typeface from assets again for each instance.
 */
package myt.music.apk.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the app's font (assets/fonts/calibri.ttf), bold.
 */
public class FontedBoldTextView extends AppCompatTextView {

    public FontedBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf"), Typeface.BOLD);
    }
}
