/*
 * Builds a text row from LayoutResources.textview_layout. The constructor inflates it, finds the
 * CustomTextView under IdResources.text and shows the stored value. getView returns the row for
 * adding to a section or form.
 */
package ir.belrevex.module.formgenerator.items;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.belrevex.module.formgenerator.FormResources.IdResources;
import ir.belrevex.module.formgenerator.FormResources.LayoutResources;
import ir.cytalin.map.mobile.Util.CustomTextView;

public class TextViewItem {

    private final boolean enabled;
    private CustomTextView text;
    private LinearLayout layout;
    private String value;
    Activity activity;

    public TextViewItem(Activity activity, String value, boolean enabled) {
        this.activity = activity;
        this.value = value;
        this.enabled = enabled;
        inflateLayout();
    }

    private void bindText() {
        if (text == null) {
            // The cast needs the view with this id to be a CustomTextView, or a ClassCastException
            // is thrown.
            text = (CustomTextView) layout.findViewById(IdResources.text);
        }
        text.setText(value);
    }

    public void inflateLayout() {
        // Repeated calls keep the same layout and set the stored value again.
        if (layout == null) {
            layout = (LinearLayout) activity.getLayoutInflater().inflate(LayoutResources.textview_layout, null);
        }
        bindText();
    }

    public ViewGroup getView() {
        return layout;
    }

}
