/*
 * Lists past searches, each a string map whose name entry is shown as HTML in a
 * list_row_history_search_result row. Both the name text and the delete icon report to one
 * OnHistoryClickListener with the clicked view and the item's map, leaving the listener to tell
 * them apart by the view.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.cytalin.map.mobile.R;

import java.util.HashMap;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {
    private List<HashMap<String, String>> items;
    private Context context;
    private OnHistoryClickListener listener;

    public SearchHistoryAdapter(Context context, List<HashMap<String, String>> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final SearchHistoryViewHolder holder, final int i) {
        bindHolder(holder, i);
    }

    /**
     * New click listeners are attached on every bind and capture i, so after items change the
     * adapter must be notified to rebind, or a click could read another entry or an index past the
     * end.
     */
    public void bindHolder(SearchHistoryViewHolder holder, final int i) {

        System.out.println("sysosout " + items.get(i).get("name"));

        holder.name.setText(Html.fromHtml(items.get(i).get("name")));

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is not null-checked, so setOnItemClickListener must be called before
                // the first click.
                listener.onItemClick(v, items.get(i));
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, items.get(i));
            }
        });
    }

    public void setOnItemClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    public SearchHistoryViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_history_search_result, viewGroup, false);
        return new SearchHistoryViewHolder(view);
    }

    /**
     * Only looks up the views; clicks are wired in bindHolder rather than here.
     */
    class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;
        protected ImageView deleteButton;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_history);
        }
    }

    /**
     * v is the name TextView or the delete_history ImageView.
     */
    public interface OnHistoryClickListener {
        public void onItemClick(View v, HashMap<String, String> item);
    }
}
