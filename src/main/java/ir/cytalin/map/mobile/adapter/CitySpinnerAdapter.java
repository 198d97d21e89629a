/*
 * Spinner adapter for the special travel screens: the closed spinner shows the chosen string in a
 * new spinner_row view, while the drop-down uses ArrayAdapter's default rows from the
 * constructor's resource and textViewResourceId, since getDropDownView is not overridden.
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
import java.util.List;

public class CitySpinnerAdapter extends ArrayAdapter {
    /**
     * Set to the same objects list handed to ArrayAdapter, so getCount, which comes from the
     * superclass, matches the indices read here.
     */
    List<String> items = new ArrayList<String>();
    Context context;
    private final LayoutInflater inflater;

    public CitySpinnerAdapter(Context baseActivity, int resource, int textViewResourceId, List<String> objects) {
        super(baseActivity, resource, textViewResourceId, objects);
        this.context = baseActivity;
        this.items = objects;
        this.inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createRowView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time; convertView is never reused.
        View rowView = inflater.inflate(R.layout.spinner_row, parent, false);
        String rowData = items.get(position);
        TextView tv = (TextView) rowView.findViewById(R.id.spinner_row_textView);
        tv.setText(rowData);

        return rowView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }
}
