/*
 * Builds a labeled dropdown from two parallel lists. options holds the display strings and items
 * holds one map per option, with the same index in both lists. Index 0 of both lists is always
 * reserved: the NoSelected string is paired with an empty map. The adapter is built over the
 * options list object itself, so refresh changes that list in place and then notifies the adapter.
 * Selection helpers search the maps for "id" or "combo_value" keys, and getSelectedCode maps the
 * current position back to an id.
 */
package ir.belrevex.module.formgenerator.items;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ir.belrevex.module.formgenerator.FormResources.IdResources;
import ir.belrevex.module.formgenerator.FormResources.LayoutResources;
import ir.belrevex.module.formgenerator.FormResources.StringResources;

@SuppressWarnings("unchecked")
public class SpinnerItem {

    /**
     * The adapter holds this exact list, so it must be cleared and refilled, never reassigned.
     */
    private List<String> options;
    private String labelText;
    /**
     * Raw list of map entries. Element i describes the option shown at spinner position i.
     */
    private List items;
    private Spinner spinner;
    private LinearLayout layout;
    private Activity activity;
    private ArrayAdapter<String> adapter;
    private TextView label;

    public SpinnerItem(Activity activity, String defaultValue,String labelText, List<String> options, List<?> items) {
        this.activity = activity;

        this.options = new ArrayList<String>();
        // setOptions reads resources through activity, so the activity field must be assigned
        // first.
        setOptions(options);
        this.labelText = labelText;
        this.items = new ArrayList();
        this.items.addAll(items);
        setItems(items);

        // The order matters: the layout must exist before the lookups, and the adapter must exist
        // before bindSpinner hands it to the spinner.
        inflateLayout();
        createAdapter();
        bindSpinner();
        bindLabel();
    }
    private void setOptions(List<String> options){
        this.options.clear();
        // For options ["A","B"], the list becomes [NoSelected, "A", "B"].
        this.options.add(activity.getResources().getString(StringResources.NoSelected));
        for (String option : options) {
            this.options.add(option);
        }
    }
    // The first entry is an empty map matching the "no selection" option
    private void setItems(List<?> items){
        this.items.clear();
        HashMap<String,String> hashMap = new HashMap<>();
        this.items.add(hashMap);
        // For items [m1, m2], the list becomes [{}, m1, m2], so each entry lines up with its
        // option above.
        for (int i = 0; i < items.size(); i++) {
            this.items.add(items.get(i));
        }
    }
    private void bindLabel() {
        if (label == null) {
            label = (TextView) layout.findViewById(IdResources.label);
        }
        label.setText(labelText+" :");
    }


    private void bindSpinner() {
        if (spinner == null) {
            spinner = (Spinner) layout.findViewById(IdResources.data);
        }
        spinner.setAdapter(adapter);
    }

    private void createAdapter() {
        // This ArrayAdapter constructor needs item_adapter to be a TextView layout. It displays
        // the options list directly.
        adapter = new ArrayAdapter<>(activity.getBaseContext(),
                LayoutResources.item_adapter, options);
    }

    /**
     * Uses spinner positions as indices, so index 0 returns the empty placeholder map. getItemMap
     * behaves the same way.
     */
    public HashMap<String, String> getItem(int index) {
        return (HashMap<String, String>) items.get(index);
    }

    public void inflateLayout() {
    	if(layout==null){
    		layout=(LinearLayout)activity.getLayoutInflater().inflate(LayoutResources.selection_layout, null);
    	}
    }

    public void selectByCode(String id) {
        // Example: for items [{}, {id:"5"}, {id:"7"}], selectByCode("7") selects position 2. If
        // nothing matches, -1 is passed to setSelection.
        int selection = -1 ;
        for (int i = 0; i < items.size(); i++) {
            String search = ((HashMap<String, String>) items.get(i)).get("id");
            if (search != null && search.equals(id)){
                selection= i;
                break;
            }
        }
        spinner.setSelection(selection);
    }


    public void refresh(List<String> options, List<?> items){
        setOptions(options);
        setItems(items);
        this.adapter.notifyDataSetChanged();
        // After new data arrives, the spinner always returns to the NoSelected entry.
        this.spinner.setSelection(0);
    }


    public View getView() {
        return layout;
    }

    public HashMap<String, String> getItemMap(int index) {
        return (HashMap<String, String>) items.get(index);
    }

    public void selectByKey(String combo_value) {
        if(combo_value!=null)
        {
            // A null argument does nothing. Maps without "combo_value" are skipped. With no break,
            // the last matching index wins.
            for (int i = 0; i < items.size(); i++) {
                if (((HashMap<String, String>) this.items.get(i)).get("combo_value") == null)
                    continue;
                if (((HashMap<String, String>) items.get(i)).get("combo_value").equals(combo_value))
                    spinner.setSelection(i);
            }
        }

    }

    public Spinner getSpinner() {
        return spinner;
    }

    public String getSelectedCode(){
        String id  = ((HashMap<String, String>)items.get(spinner.getSelectedItemPosition())).get("id");
        // Position 0 holds the empty map, so no selection yields "0". Any item without an "id"
        // also yields "0".
        return id!=null?id:"0";
    }

}
