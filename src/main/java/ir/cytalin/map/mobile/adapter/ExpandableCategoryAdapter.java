/*
 * Feeds an ExpandableListView with header titles as groups and, for each title, a list of string
 * maps as children. Child rows show the map's typeName value and carry the whole map as the row's
 * tag, so click handlers can read any of its fields from the view. Both row types reuse
 * convertView when given one and otherwise inflate list_item or list_group.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ir.cytalin.map.mobile.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableCategoryAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Every title here must be a key in children, or getChild and getChildrenCount throw a
     * NullPointerException; duplicate titles share one child list.
     */
    private List<String> groups; // header titles
    // child rows keyed by header title
    private HashMap<String, List<HashMap<String, String>>> children;


    public ExpandableCategoryAdapter(Context context, List<String> groups,
                                     HashMap<String, List<HashMap<String, String>>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        HashMap<String, String> childObj = (HashMap<String, String>) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent leaves the layout root's layout_* attributes unapplied.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(childObj.get("typeName"));
        // Replaced on every bind, so a reused row always carries the map it currently shows.
        convertView.setTag(childObj);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.children.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);


        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child can be selected, so child click listeners fire for all rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
