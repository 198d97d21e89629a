/*
 * Binds a list of string maps to rows. Each row shows the map's "typeName" value rendered as HTML,
 * and a click on that text reports the whole map to an OnTypeClickListener. A null list gives zero
 * rows. The listener is read only when a click happens, so setClickListener may be called after
 * the rows are bound.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.CustomTextView;

import java.util.HashMap;
import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeViewHolder> {

    private List<HashMap<String,String>> types;
    /**
     * Holds only the most recently bound map, because every bind overwrites it.
     */
    HashMap<String,String> currentItem;
    private Context context;
    private OnTypeClickListener clickListener;

    @Override
    public int getItemCount() {
        return types != null ? types.size() : 0;
    }

    @Override
    public TypeAdapter.TypeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return inflateViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(TypeAdapter.TypeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public TypeAdapter(Context context, List<HashMap<String,String>> types) {
        this.types = types;
        this.context=context;
    }

    public void bindItem(  TypeViewHolder holder, final int position) {

        currentItem = types.get(position);
        // fromHtml renders any markup in the name instead of showing the tags as literal text.
        holder.subText.setText(Html.fromHtml(  currentItem.get("typeName")));

        // A new listener is attached on every bind and replaces the one left by the row's previous
        // item. It keeps the bind-time position and calls types.get(position) only when clicked,
        // so if the list changes without a rebind, the click reports whatever map is at that index
        // by then.
        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickListener.onTypeClick(types.get(position));
            }
        };

        holder.subText.setOnClickListener(imageClickListener);
    }

    public void setClickListener(OnTypeClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnTypeClickListener {
        void onTypeClick(HashMap<String,String> item);
    }

    public TypeViewHolder inflateViewHolder(ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter, parent, false);
        return new TypeViewHolder(v);
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {

        protected CustomTextView subText;

        public TypeViewHolder(View v) {

            super(v);
            subText = (CustomTextView) v.findViewById(R.id.sub);
        }
    }
}
