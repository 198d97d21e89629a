/*
 * Spinner adapter for SpecialTravelActivity that shows each string in a freshly inflated
 * spinner_row layout as the selected-item view. Only getView is overridden, so the drop-down list
 * still uses ArrayAdapter's own rows built from the resource and textViewResourceId passed to the
 * constructor.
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
import java.util.List;

public class SpecialTravelSpinnerAdapter extends ArrayAdapter {
    /**
     * Replaced by the constructor with the same list given to ArrayAdapter, so positions counted
     * by getCount index it directly.
     */
    List<String> items = new ArrayList<String>();
    Context context;
    private final LayoutInflater inflater;

    public SpecialTravelSpinnerAdapter(SpecialTravelActivity baseActivity, int resource, int textViewResourceId, List<String> objects) {
        super(baseActivity, resource, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createRowView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call.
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
