/*
 * Adapts an activity whose content view is already set. The constructor caches the container_form
 * LinearLayout, and addView appends generated item views to it in call order. setTitle writes into
 * the Title CustomTextView of the same activity.
 */
package ir.belrevex.module.formgenerator;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import ir.belrevex.module.formgenerator.FormResources.IdResources;
import ir.cytalin.map.mobile.Util.CustomTextView;

public class FormLayout {

    private LinearLayout container;
    public Activity activity;

    public FormLayout(Activity activity) {
        this.activity = activity;
        // Construct this only after setContentView. Otherwise the lookup returns null and addView
        // throws.
        findContainer();

    }

    protected void findContainer() {
        container = (LinearLayout) activity.findViewById(IdResources.container_form);
    }

    public void addView(View view) {
        container.addView(view);
    }

    public void setTitle(String title) {
        // The title view is looked up on every call rather than cached.
        CustomTextView txt_title = (CustomTextView) activity.findViewById(IdResources.Title);
        txt_title.setText(title);
    }

}
