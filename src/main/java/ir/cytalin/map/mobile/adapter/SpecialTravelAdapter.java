/*
 * A spinner adapter whose row count comes from the names list passed to ArrayAdapter, while each
 * row's text comes from the "name" key of the map at the same index in items. The two lists must
 * line up: items needs at least as many entries as names, or items.get(position) fails. Only
 * getView is overridden, so the open drop-down list is built by ArrayAdapter from names.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.cytalin.map.mobile.Activity.SpecialTravelActivity;
import ir.cytalin.map.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialTravelAdapter extends ArrayAdapter {

    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    List<String> names=new ArrayList<String>();
    private final LayoutInflater inflater;

    public SpecialTravelAdapter(SpecialTravelActivity context, int resource, int textViewResourceId, ArrayList<HashMap<String, String>> items, List<String> names) {
        super(context, resource, textViewResourceId, names);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createRowView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.spinner_row, parent, false);
        HashMap<String, String> item = items.get(position);
        TextView name = (TextView) rowView.findViewById(R.id.spinner_row_textView);
        name.setText(item.get("name"));
        return rowView;
    }

    public int getCount() {
        // The count is the size of names, which the constructor passes to super.
        return super.getCount();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }
}
