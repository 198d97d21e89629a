/*
 * Shows search results as rows, with the title and address each rendered from HTML. A click
 * reports the ResultSearchItem object itself, not its position, to an OnResultClickListener. A
 * null result list gives zero rows. The click target is the row's viewport view rather than the
 * whole item view.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ResultSearchItem;
import ir.cytalin.map.mobile.R;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {

    private List<ResultSearchItem> results;
    private Context context;
    private OnResultClickListener clickListener;

    @Override
    public int getItemCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return inflateViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public SearchResultAdapter(Context context, List<ResultSearchItem> results) {
        this.results = results;
        this.context=context;
    }

    public void bindItem(  ResultViewHolder holder, final int position) {

        // Declared final so the click listener below captures this exact item. A click then
        // reports the item bound at that moment, even if the list changes later.
        final ResultSearchItem searchItem = results.get(position);

        holder.titleView.setText(Html.fromHtml(searchItem.getTitle()));
        holder.cityView.setText(Html.fromHtml(searchItem.getAddress()));

        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickListener.onResultClick(searchItem);
            }
        };

        // Each bind replaces the viewport's listener, so a recycled row reports only its current
        // item.
        holder.viewport.setOnClickListener(imageClickListener);
    }

    public void setClickListener(OnResultClickListener listener) {
        // The listener is read at click time, so it may be set after the rows have been bound.
        this.clickListener = listener;
    }

    public interface OnResultClickListener {
        void onResultClick(ResultSearchItem item);
    }

    public ResultViewHolder inflateViewHolder(ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_search_result, parent, false);
        return new ResultViewHolder(v);
    }

    /**
     * Keeps the three looked-up views so that binding does not search the layout again.
     */
    class ResultViewHolder extends RecyclerView.ViewHolder{

        protected TextView titleView;
        protected TextView cityView;
        protected View viewport;

        public ResultViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            cityView = (TextView) v.findViewById(R.id.city);
            viewport = v.findViewById(R.id.viewport);
        }
    }
}
