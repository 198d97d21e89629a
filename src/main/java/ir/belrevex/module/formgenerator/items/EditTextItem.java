/*
 * Builds a labeled text field for a form from LayoutResources.edittext_layout. The constructor
 * inflates the layout, which also binds the input: the single-line flag and any initial text
 * stored under the "value" key of the supplied map. It then sets the label to the label text
 * followed by " :". Callers read the field through getInput and report validation failures with
 * showError. The values map is kept by reference and returned as is; typing is not written back
 * into it here.
 */
package ir.belrevex.module.formgenerator.items;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import ir.belrevex.module.formgenerator.FormResources.IdResources;
import ir.belrevex.module.formgenerator.FormResources.LayoutResources;

public class EditTextItem {

	private EditText input;
	private String labelText;
	private HashMap<String, String> values;
	private LinearLayout layout;
	private final boolean singleLine;
	private TextView label;
	Activity activity;

	public EditTextItem(Activity activity,String labelText,boolean singleLine, HashMap<String, String> values) {
		this.activity=activity;
		this.labelText = labelText;
		this.values = values;
		this.singleLine = singleLine;
		// bindLabel searches inside layout, so it must run after inflateLayout has set that field.
		inflateLayout();
		bindLabel();
	}

	private void bindLabel(){
		if (label == null) {
			// This uses IdResources.lable, a different constant from IdResources.label, which
			// SpinnerItem uses.
			label = (TextView) layout.findViewById(IdResources.lable);
		}
		label.setText(labelText+" :");
	}

	private void bindInput(){
		if (input == null) {
			input = (EditText) layout.findViewById(IdResources.value);
		}
		if (singleLine) {
			input.setSingleLine();
		}
		// values itself must be non-null. A missing or null "value" entry leaves the field with
		// whatever text the layout gives it.
		if (values.get("value") != null) {
			input.setText(values.get("value"));
		}
	}
	
	public void inflateLayout() {
		if (layout == null) {
			layout = (LinearLayout) activity.getLayoutInflater().inflate(LayoutResources.edittext_layout, null);
		}
		bindInput();
	}

	/**
	 * Needs the constructor to have finished so input is bound. The error shows on the field and
	 * focus moves to it.
	 */
	public void showError(String error) {
		input.setError(error);
		input.requestFocus();
	}

	public ViewGroup getView() {
		return layout;
	}
	public HashMap<String, String> getValues() {
		return values;
	}

	public EditText getInput() {
		return input;
	}

}
