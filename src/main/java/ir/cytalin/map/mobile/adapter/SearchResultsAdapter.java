/*
 * Lists new-city search results. Each row shows title1 as its title and title2 as its description,
 * and a click is forwarded with a position to onNewCityClick of an OnSearchResultClickListener.
 * Its row layout is looked up with the same title_cat and desc_cat ids as the category adapter.
 * Clicks are caught on the whole row and read the adapter's listener at click time, so the
 * listener may be set after the rows exist.
 */
package ir.cytalin.map.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemNewCityForSearchNewCity;
import ir.cytalin.map.mobile.R;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.NewCityViewHolder> {


    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public NewCityViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return inflateViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(NewCityViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public SearchResultsAdapter(List<ItemNewCityForSearchNewCity> cities) {
        this.cities = cities;
    }

    /**
     * Stored by reference, and its size is read on every getItemCount call, so additions show once
     * the adapter is notified.
     */
    private final List<ItemNewCityForSearchNewCity> cities;
    private OnSearchResultClickListener clickListener;

    public void setClickListener(OnSearchResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindItem(NewCityViewHolder holder, final int position) {


        ItemNewCityForSearchNewCity currentEntity= cities.get(position);

        holder.titleView.setText(currentEntity.title1);
        holder.descView.setText(currentEntity.title2);
    }

    public NewCityViewHolder inflateViewHolder(ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_search_new_city_adapter, parent, false);
        return new NewCityViewHolder(v);
    }

    /**
     * An inner, non-static class so that onClick can read the adapter's clickListener.
     */
    public class NewCityViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView descView;


        public NewCityViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title_cat);
            descView = (TextView) itemView.findViewById(R.id.desc_cat);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // When no listener has been set, the click is dropped.
            if (clickListener != null) {

                clickListener.onNewCityClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnSearchResultClickListener {

        void onNewCityClick(View item, int position);
    }
}
