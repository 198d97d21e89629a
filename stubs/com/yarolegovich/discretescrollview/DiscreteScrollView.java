/*
 * Stand-in for DiscreteScrollView (not served by any registry here): a RecyclerView with the item-changed
 * listener type the app implements.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DiscreteScrollView extends RecyclerView {

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }
}
