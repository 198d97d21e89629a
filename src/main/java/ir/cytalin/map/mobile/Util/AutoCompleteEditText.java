/*
 * The search screen's query field: an AutoCompleteTextView inflated from XML (activity_search_result),
 * used through the EditText members (text, selection, editor action).
 */
package ir.cytalin.map.mobile.Util;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class AutoCompleteEditText extends AppCompatAutoCompleteTextView {

    public AutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
