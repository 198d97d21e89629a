/*
 * Lists category search results. Each row shows title1 and a description line, and a click on the
 * row is forwarded with a position to an OnSearchResultClickListener. The description depends on
 * level: an entry at level 3 shows title3 and title2 joined by " » ", and any other level shows
 * title2 alone. The view holder catches clicks on the whole row and reads the adapter's listener
 * when the click happens.
 */
package ir.cytalin.map.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.R;

import java.util.List;

public class SearchCategoryAdapter  extends RecyclerView.Adapter<SearchCategoryAdapter.CategoryViewHolder> {

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return inflateViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public SearchCategoryAdapter(List<ItemCategoryForSearchCategories> categories) {
        this.categories = categories;
    }

    /**
     * Stored by reference, so the caller's list is also the one that is displayed.
     */
    private final List<ItemCategoryForSearchCategories> categories;
    private OnSearchResultClickListener clickListener;

    public void setClickListener(OnSearchResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindItem(CategoryViewHolder holder, final int position) {


        ItemCategoryForSearchCategories currentEntity= categories.get(position);

        holder.titleView.setText(currentEntity.title1);

        // Example: with title3 "A" and title2 "B", a level-3 entry shows "A » B" and a level-2
        // entry shows "B".
        if(currentEntity.level==3){

            holder.descView.setText(currentEntity.title3 + " » " + currentEntity.title2);
        }else {

            holder.descView.setText(currentEntity.title2);
        }
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_search_category_adapter, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * An inner, non-static class so that onClick can reach the adapter's clickListener.
     */
    public class CategoryViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView descView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title_cat);
            descView = (TextView) itemView.findViewById(R.id.desc_cat);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // When no listener has been set, a click does nothing.
            if (clickListener != null) {

                clickListener.onCategoryClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnSearchResultClickListener {

        void onCategoryClick(View item, int position);
    }
}
