/*
 * Creates a named form section. The constructor inflates LayoutResources.section_layout and tags
 * the root with the section name under the StringResources.name key. Callers put child item views
 * into it with addView, then place getLayout in the form.
 */
package ir.belrevex.module.formgenerator.items;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ir.belrevex.module.formgenerator.FormResources.LayoutResources;
import ir.belrevex.module.formgenerator.FormResources.StringResources;

public class SectionItem {
	private String name;

	private Activity activity;
	private ArrayList<String> names;
	private LinearLayout layout;

	public SectionItem(Activity activity,String name) {
		this.name = name;
		this.activity=activity;
		names = new ArrayList<>();
		addSection();
	}

	private void addSection() {
		if (names.contains(name)) {
			throw new IllegalArgumentException(
					"Section with that name already exists");
		} else {
            layout = (LinearLayout)activity.getLayoutInflater().inflate(LayoutResources.section_layout,null);

            // The keyed setTag overload needs an application resource id as its key, or Android
            // throws. getTag with the same key reads the name back.
            layout.setTag(StringResources.name, name);

            names.add(name);
        }
	}

	public ViewGroup getLayout() {
		return layout;
	}
	/**
	 * Children are appended in call order, below any views already in the section layout.
	 */
	public void addView(View view){
		layout.addView(view);
	}
}
