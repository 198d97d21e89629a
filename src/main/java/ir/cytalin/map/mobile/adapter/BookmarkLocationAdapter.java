/*
 * Shows bookmarked locations in a RecyclerView, one list_row_bookmark_mylocation row per
 * ItemBookMarkLocation with its name rendered from HTML. Clicks on the whole row and on its delete
 * button both reach the single OnBookmarkClickListener with the clicked view and adapter position,
 * so the listener tells the two apart by the view.
 */
package ir.cytalin.map.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemBookMarkLocation;
import ir.cytalin.map.mobile.R;

import java.util.List;

public class BookmarkLocationAdapter extends RecyclerView.Adapter<BookmarkLocationAdapter.BookmarkViewHolder> {
    /**
     * Held by reference from the raw List passed in, so it must contain only ItemBookMarkLocation
     * objects; a null list shows no rows.
     */
    private List<ItemBookMarkLocation> items;
    private Context context;
    private OnBookmarkClickListener listener;

    public BookmarkLocationAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final BookmarkViewHolder holder, final int i) {
        bindHolder(holder, i);
    }

    public void bindHolder(BookmarkViewHolder holder, final int i) {
        // name is parsed as HTML, so tags in it render as formatting rather than as text.
        holder.title.setText(Html.fromHtml(items.get(i).name));
    }

    public void setOnItemClickListener(OnBookmarkClickListener listener) {
        this.listener = listener;
    }

    public BookmarkViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_bookmark_mylocation, viewGroup, false);
        return new BookmarkViewHolder(view);
    }

    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected LinearLayout deleteButton;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.delete_history);
            deleteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks before a listener is set are dropped; getAdapterPosition can be
            // RecyclerView.NO_POSITION while the row is being removed.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * v is either the row itself or the delete_history layout.
     */
    public interface OnBookmarkClickListener {
        public void onItemClick(View v, int position);
    }
}
