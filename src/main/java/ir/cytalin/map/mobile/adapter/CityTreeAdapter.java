/*
 * Shows a flat list that mixes ItemNewCityLevelOne and ItemNewCityLevelTwo entries as a two-level
 * tree. Every row is inflated from one layout that holds both a level-one and a level-two section,
 * and binding shows only the section that matches the entry's type. Level-one rows show a name and
 * an expand-less or expand-more icon chosen by isExpanded(). Level-two rows show a name and a
 * selected or not-selected icon. Expanding and selecting are not done here: the caller changes the
 * list and its entries, and row clicks go to the listener given to setListener.
 */
package ir.cytalin.map.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemNewCityLevelOne;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelTwo;
import ir.cytalin.map.mobile.R;

import java.util.List;

public class CityTreeAdapter  extends RecyclerView.Adapter<CityTreeAdapter.CityViewHolder> {
    /**
     * Row-click callback; it receives the clicked row view and an int position.
     */
    public interface OnItemClickListener {

        void onItemClick(View item, int position);
    }

    public int getItemCount() {
        return items.size();
    }

    public CityTreeAdapter.CityViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return inflateViewHolder(parent, type);
    }

    public void onBindViewHolder(CityTreeAdapter.CityViewHolder holder, int position) {
        bindItem(holder, position);
    }
    /**
     * An entry of any other type matches neither branch, so the row keeps the section visibility
     * and texts left from its previous binding.
     */
    public void bindItem(CityTreeAdapter.CityViewHolder holder, int position) {


        if(items.get(position) instanceof ItemNewCityLevelOne ){

            ItemNewCityLevelOne currentEntity= (ItemNewCityLevelOne) items.get(position);

            // Both sections are set on every bind because a holder can be recycled from a
            // level-one entry to a level-two entry, and the reverse.
            holder.wrapLevel1.setVisibility(View.VISIBLE);
            holder.wrapLevel2.setVisibility(View.GONE);

            holder.titleLevel1.setText(currentEntity.name);

            if(currentEntity.isExpanded()){
                holder.expandIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
            }else {
                holder.expandIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }

        }else if(items.get(position) instanceof ItemNewCityLevelTwo ) {

            ItemNewCityLevelTwo currentEntity= (ItemNewCityLevelTwo) items.get(position);

            holder.wrapLevel1.setVisibility(View.GONE);
            holder.wrapLevel2.setVisibility(View.VISIBLE);
            holder.titleLevel2.setText(currentEntity.name);

            if(currentEntity.selected){

                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.notSelectedIcon.setVisibility(View.GONE);
            }else {

                holder.selectedIcon.setVisibility(View.GONE);
                holder.notSelectedIcon.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Keeps the listener twice. The instance field is what row clicks use. The static
     * sharedListener is shared by every instance, so a later setListener call on any adapter
     * overwrites it.
     */
    public void setListener(OnItemClickListener listener) {

        this.listener = listener;
        sharedListener = listener;
    }

    public CityTreeAdapter(List<Object> items) {
        this.items = items;
    }

    public CityTreeAdapter.CityViewHolder inflateViewHolder(ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_city_adapter, parent, false);
        return new CityTreeAdapter.CityViewHolder(v);
    }

    /**
     * Stored by reference and read on each getItemCount and bind, so the caller's changes to the
     * list show once the adapter is notified.
     */
    private final List<Object> items;
    private CityTreeAdapter.OnItemClickListener listener;
    public static CityTreeAdapter.OnItemClickListener sharedListener;


    /**
     * An inner, non-static class so that onClick can read the enclosing adapter's listener field.
     */
    public class CityViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleLevel1;
        private ImageView expandIcon;

        private TextView titleLevel2;
        private ImageView selectedIcon;
        private ImageView notSelectedIcon;

        private RelativeLayout wrapLevel1;
        private RelativeLayout wrapLevel2;

        public CityViewHolder(View itemView) {
            super(itemView);

            wrapLevel1 = (RelativeLayout) itemView.findViewById(R.id.wrap_level1);
            wrapLevel2 = (RelativeLayout) itemView.findViewById(R.id.wrap_level2);

            titleLevel1 = (TextView) itemView.findViewById(R.id.title_level1);
            titleLevel2 = (TextView) itemView.findViewById(R.id.title_level2);

            expandIcon = (ImageView) itemView.findViewById(R.id.expand_icon_level1);
            selectedIcon = (ImageView) itemView.findViewById(R.id.level2_selected);
            notSelectedIcon = (ImageView) itemView.findViewById(R.id.level2_not_selected);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The tag is set on the clicked view before the listener runs, so the listener can
            // read it from the view it receives.
            view.setTag("handy");
            // With no listener set, clicks are ignored.
            if (listener != null) {

                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
