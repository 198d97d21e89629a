/*
 * Inflates LayoutResources.seperator once in the constructor and exposes that view through getView
 * for placing between form items.
 */
package ir.belrevex.module.formgenerator.items;

import android.app.Activity;
import android.view.View;

import ir.belrevex.module.formgenerator.FormResources.LayoutResources;

public class SeparatorItem {

	private View view;
	Activity activity;

	public SeparatorItem(Activity activity) {
		this.activity=activity;
		inflateLayout();
	}
	
	public void inflateLayout() {
		// The null check keeps repeated calls from replacing the view that was already handed out.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(LayoutResources.seperator, null);
		}
	}
	
	public View getView(){

		return view;
	}

}
