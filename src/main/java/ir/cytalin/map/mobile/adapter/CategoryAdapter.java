/*
 * Displays a three-level category tree flattened into one list, where each entry is an
 * ItemCategoryLevelOne, ItemCategoryLevelTwo or ItemCategoryLevelThree. Every row inflates the
 * same item_category_adapter layout holding one wrapper per level, and binding shows only the
 * wrapper matching the entry's type, filling its title, expand icon or selection icons. Clicks
 * pass the row view and adapter position to the listener. The adapter never changes items itself,
 * so any expand or select change has to be made to the list and followed by a notify call.
 */
package ir.cytalin.map.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemCategoryLevelOne;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Static, so it holds the listener most recently set on any CategoryAdapter instance and keeps
     * it reachable after that adapter is gone.
     */
    public static OnItemClickListener onItemClickListener;
    /**
     * Held by reference, so the caller's later edits appear after a notify call; it must not be
     * null because getItemCount reads its size.
     */
    private final List<Object> items;
    private OnItemClickListener listener;

    public CategoryAdapter(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        onItemClickListener = this.listener;
    }

    /**
     * All three wrappers are set explicitly because holders are recycled between entry types; an
     * entry of any other type changes nothing and keeps whatever the previous binding showed.
     */
    public void bindHolder(CategoryViewHolder holder, final int position) {


        if (items.get(position) instanceof ItemCategoryLevelOne) {
            ItemCategoryLevelOne item = (ItemCategoryLevelOne) items.get(position);
            holder.level1Wrap.setVisibility(View.VISIBLE);
            holder.level2Wrap.setVisibility(View.GONE);
            holder.level3Wrap.setVisibility(View.GONE);

            holder.level1Title.setText(item.name);
            // Expanded entries show the expand_less icon and collapsed ones expand_more; level two
            // follows the same rule below.
            if (item.isExpanded()) {
                holder.level1ExpandIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                holder.level1ExpandIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }


        } else if (items.get(position) instanceof ItemCategoryLevelTwo) {
            ItemCategoryLevelTwo item = (ItemCategoryLevelTwo) items.get(position);
            holder.level1Wrap.setVisibility(View.GONE);
            holder.level2Wrap.setVisibility(View.VISIBLE);
            holder.level3Wrap.setVisibility(View.GONE);

            holder.level2Title.setText(item.name);
            if (item.isExpanded()) {
                holder.level2ExpandIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                holder.level2ExpandIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }

            // Exactly one of the selected and not-selected icons is visible, driven by the item's
            // selected flag.
            if (item.selected) {
                holder.level2Selected.setVisibility(View.VISIBLE);
                holder.level2NotSelected.setVisibility(View.GONE);
            } else {
                holder.level2Selected.setVisibility(View.GONE);
                holder.level2NotSelected.setVisibility(View.VISIBLE);
            }


        } else if (items.get(position) instanceof ItemCategoryLevelThree) {
            ItemCategoryLevelThree item = (ItemCategoryLevelThree) items.get(position);
            holder.level1Wrap.setVisibility(View.GONE);
            holder.level2Wrap.setVisibility(View.GONE);
            holder.level3Wrap.setVisibility(View.VISIBLE);
            holder.level3Title.setText(item.name);

            if (item.selected) {
                holder.level3Selected.setVisibility(View.VISIBLE);
                holder.level3NotSelected.setVisibility(View.GONE);
            } else {
                holder.level3Selected.setVisibility(View.GONE);
                holder.level3NotSelected.setVisibility(View.VISIBLE);
            }
        }
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_adapter, parent, false);
        return new CategoryViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up every level's views once per row so bindHolder only toggles visibility and text.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout level1Wrap;
        private RelativeLayout level2Wrap;
        private RelativeLayout level3Wrap;

        private TextView level1Title;
        private TextView level2Title;
        private TextView level3Title;

        private ImageView level1ExpandIcon;
        private ImageView level2ExpandIcon;

        private ImageView level2Selected;
        private ImageView level2NotSelected;

        private ImageView level3Selected;
        private ImageView level3NotSelected;


        public CategoryViewHolder(View view) {
            super(view);

            level1Wrap = (RelativeLayout) view.findViewById(R.id.wrap_level1);
            level2Wrap = (RelativeLayout) view.findViewById(R.id.wrap_level2);
            level3Wrap = (RelativeLayout) view.findViewById(R.id.wrap_level3);

            level1Title = (TextView) view.findViewById(R.id.title_level1);
            level2Title = (TextView) view.findViewById(R.id.title_level2);
            level3Title = (TextView) view.findViewById(R.id.title_level3);

            level1ExpandIcon = (ImageView) view.findViewById(R.id.expand_icon_level1);
            level2ExpandIcon = (ImageView) view.findViewById(R.id.expand_icon_level2);

            level2Selected = (ImageView) view.findViewById(R.id.level2_selected);
            level2NotSelected = (ImageView) view.findViewById(R.id.level2_not_selected);

            level3Selected = (ImageView) view.findViewById(R.id.level3_selected);
            level3NotSelected = (ImageView) view.findViewById(R.id.level3_not_selected);

            // Only the whole row is clickable; the icons inside have no listeners of their own.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The tag is set on the clicked row before the listener runs, so the listener can read
            // it from the view; it stays on the row after recycling.
            v.setTag("handy");
            // Without a listener the click is ignored; the position may be
            // RecyclerView.NO_POSITION while the row is being removed.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());

            }
        }
    }
}
