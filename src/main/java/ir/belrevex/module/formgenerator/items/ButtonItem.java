/*
 * Builds a button row for a form. The constructor inflates LayoutResources.button_layout, finds
 * the Button inside it and sets the stored text. Callers then attach getView to a parent and use
 * getButton to add listeners.
 */
package ir.belrevex.module.formgenerator.items;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import ir.belrevex.module.formgenerator.FormResources.IdResources;
import ir.belrevex.module.formgenerator.FormResources.LayoutResources;

public class ButtonItem {

	private final String text;
	private Button button;
	private LinearLayout layout;
	Activity activity;

	public ButtonItem(Activity activity,String text) {
		this.activity=activity;
		this.text = text;
		inflateLayout();
	}
	private void bindText(){
		if (button == null) {
			// The lookup is cached, so later calls to bindText reuse the same Button and only set
			// the text again.
			button = (Button) layout.findViewById(IdResources.button);
		}
		button.setText(text);
	}

	public void inflateLayout() {
		if (layout == null) {
			// Inflated with a null parent, so the root's layout attributes are not applied until
			// the row is added to a container.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(LayoutResources.button_layout, null);
		}
		bindText();
	}
	
	public ViewGroup getView(){
		return layout;
	}

	public Button getButton() {
		return this.button;
	}
}
