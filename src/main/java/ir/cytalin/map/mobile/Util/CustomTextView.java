/*
 * A TextView in the app's font, fonts/IRANSans.ttf from the assets.
 */
package ir.cytalin.map.mobile.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Each constructor loads the asset typeface after the superclass has applied its attributes, so
 * the font holds whether the view is built in code or inflated.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf"));
    }

    /**
     * Layout inflation uses this constructor.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf"));
    }
}
