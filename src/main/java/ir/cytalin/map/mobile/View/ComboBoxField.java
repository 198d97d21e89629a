/*
 * Implements a single-choice dropdown: a header ItemFieldAddEditFeature toggles a RecyclerView of
 * options parsed from "value@key" strings. Clicking the header either copies every parsed option
 * into the visible list or clears it, and flips the header's arrow via setExpand. Tapping a row
 * checks that option alone, or unchecks it if it was already checked, and writes the value (or an
 * empty value plus the hint) back into the header. The checked state lives on the option objects
 * in allItems, which getKeyValue reads and setKeyValue writes.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemComboAttrFeature;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboBoxField extends ConstraintLayout{
    private RecyclerView recycler;
    private ComboAdapter adapter;
    /**
     * Visible rows: either empty (collapsed) or a copy of all of allItems in the same order
     * (expanded), so a row position also indexes allItems.
     */
    public List<ItemComboAttrFeature> items;
    /**
     * Every parsed option with its checked flag; the selection survives here while the list is
     * collapsed.
     */
    private List<ItemComboAttrFeature> allItems;
    private ItemFieldAddEditFeature comboFeature;
    /**
     * Expected to hold the header texts under the keys "lable" and "hint"; the hint is reapplied
     * whenever an option is unchecked.
     */
    private HashMap<String, String> extraData;

    public ComboBoxField(Context context, List<String> itemsCombo, HashMap extraData) {
        super(context);
        initView(context, itemsCombo, extraData);
    }
    private void initView(Context context, List<String> itemsCombo, HashMap extraData) {
        this.extraData = extraData;
        System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" extraData bbbbb "+extraData);
        allItems = new ArrayList<>();
        items = new ArrayList<>();
        //separate combo items ("value@key")
        for (int i = 0 ; i < itemsCombo.size() ; i++){
            // Text before the first "@" becomes the shown value and the text after it becomes the
            // key, so "Red@3" gives value "Red" and key "3". Strings without "@", or with nothing
            // after it (split drops trailing empty parts), are skipped. Anything after a second
            // "@" is ignored.
            String[] itemCombo = itemsCombo.get(i).split("@");
            if (itemCombo.length > 1){
                ItemComboAttrFeature temp = new ItemComboAttrFeature();
                temp.key = itemCombo[1];
                temp.value = itemCombo[0];
                allItems.add(temp);
            }
        }

        LayoutInflater.from(context).inflate(R.layout.combo_recycler_layout, this, true);
        comboFeature = (ItemFieldAddEditFeature) findViewById(R.id.combo_feature);
        System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" itemFieldAddEditFeature "+comboFeature);
        System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" extraData "+extraData);
        comboFeature.setLabel((String) extraData.get("lable"));
        comboFeature.setHint((String) extraData.get("hint"));
        // Toggles on the header's own expanded flag: collapsing empties items and expanding adds
        // all options. In both cases the adapter is told to redraw.
        comboFeature.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comboFeature.expanded) {
                    items.clear();
                    comboFeature.setExpand(false);
                    System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" expand ");
                }else{
                    // This branch runs only while expanded is false, which holds at the start and
                    // after each clear, so items never gets duplicate entries.
                    items.addAll(allItems);
                    comboFeature.setExpand(true);
                    System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" collaps ");
                }
                adapter.notifyDataSetChanged();
            }
        });
        recycler = (RecyclerView) findViewById(R.id.itemRecycler);
        adapter = new ComboAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppController.getInstance());
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    class ComboAdapter extends RecyclerView.Adapter {



        public ComboAdapter(Context context) {
            System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" items_combo "+allItems.size());
        }

        @Override
        public int getItemCount() {
            // The row count follows items, which is empty while collapsed, so no rows are bound
            // then.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ComboViewHolder) holder, position);

        }

        public void bindItem(final ComboViewHolder holder, final int position){
            // Reads allItems rather than items; this lines up because items is either empty or a
            // same-order copy of allItems.
            holder.titleView.setText(allItems.get(position).value);
            // Exactly one of the two icons is shown per row, so a recycled holder never keeps a
            // stale checkmark.
            if (allItems.get(position).isChecked){
                holder.checkedIcon.setVisibility(View.VISIBLE);
                holder.uncheckedIcon.setVisibility(View.GONE);
            }else {
                holder.checkedIcon.setVisibility(View.GONE);
                holder.uncheckedIcon.setVisibility(View.VISIBLE);
            }

        }

        public ComboViewHolder createHolder(ViewGroup parent, int viewType){
            // create a new view
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_combo_adapter, parent, false);
            return new ComboViewHolder(rootView);

        }



        public class ComboViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

            private final TextView titleView;
            private final ImageView uncheckedIcon;
            private final ImageView checkedIcon;

            public ComboViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                uncheckedIcon = (ImageView) itemView.findViewById(R.id.checkbox_deactive);
                checkedIcon = (ImageView) itemView.findViewById(R.id.checkbox_active);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Single-select toggle: tapping the checked option unchecks it and restores the
                // hint with an empty value. Tapping any other option clears all flags first, so at
                // most one option stays checked.
                if (allItems.get(getAdapterPosition()).isChecked){
                    allItems.get(getAdapterPosition()).isChecked = false;
                    comboFeature.setHint(extraData.get("hint"));
                    comboFeature.setValue("");
                }else {
                    clearChecked();
                    allItems.get(getAdapterPosition()).isChecked = true;
                    comboFeature.setValue(allItems.get(getAdapterPosition()).value);

                }
                adapter.notifyDataSetChanged();
            }
        }

        public void clearChecked(){
            for (int i = 0 ; i < allItems.size() ; i++){
                allItems.get(i).isChecked = false;
            }
        }



    }

    public HashMap<String, String> getExtraData() {
        return extraData;
    }

    /**
     * Returns the first checked option as a two-entry map under "key" and "value", or an empty map
     * when nothing is checked.
     */
    public Map<String, String> getKeyValue() {
        Map values = new HashMap();
        for (int i = 0 ;i < allItems.size() ; i++){
            if (allItems.get(i).isChecked){
                values.put("key", allItems.get(i).key);
                values.put("value", allItems.get(i).value);
                break;
            }
        }
        return values;
    }

    public void setExtraData(HashMap<String, String> extraData) {
        this.extraData = extraData;
    }



    /**
     * Checks the option whose key equals the argument and shows its value in the header; an
     * unknown key changes nothing. With duplicate keys, each match clears the others first, so the
     * last match stays checked. It relies on the adapter created in the constructor.
     */
    public void setKeyValue(String key){
        for (int i = 0; i < allItems.size() ;i++){
            if (allItems.get(i).key.equals(key)){
                System.out.println("sysosout ComboRecycler.setKeyValue "+allItems);
                adapter.clearChecked();
                allItems.get(i).isChecked = true;
                comboFeature.setValue(allItems.get(i).value);
                adapter.notifyDataSetChanged();
            }

        }
    }

}
