/*
 * A state spinner adapter that takes its row count from names through ArrayAdapter and its
 * displayed text from the "name" value of the matching map in items. Both lists are indexed by the
 * same position, so items must be at least as long as names. Only the closed spinner view is built
 * here, and the drop-down rows use ArrayAdapter's default rendering of names.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.cytalin.map.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StateSpinnerAdapter  extends ArrayAdapter {

    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    List<String> names=new ArrayList<String>();
    private final LayoutInflater inflater;

    public StateSpinnerAdapter(Context context, int resource, int textViewResourceId, ArrayList<HashMap<String, String>> items, List<String> names) {
        super(context, resource, textViewResourceId, names);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createRowView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, and the convertView passed in is not reused.
        View rowView = inflater.inflate(R.layout.spinner_row, parent, false);
        HashMap<String, String> item = items.get(position);
        TextView name = (TextView) rowView.findViewById(R.id.spinner_row_textView);
        name.setText(item.get("name"));
        return rowView;
    }

    public int getCount() {
        // The count is the size of the names list given to the superclass.
        return super.getCount();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }
}
