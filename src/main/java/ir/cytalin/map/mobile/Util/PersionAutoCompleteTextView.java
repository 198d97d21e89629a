/*
 * An AutoCompleteTextView in the app's font, fonts/IRANSans.ttf from the assets.
 */
package ir.cytalin.map.mobile.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Loads the asset typeface after the superclass has read the XML attributes, overriding any font
 * they set; only this inflation constructor exists, so layouts create the view.
 */
public class PersionAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public PersionAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf"));
    }
}
