/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key. isViewFromObject compares
 * by identity, so each view acts as its own key, and removal takes the view from that key.
 */
package ir.cytalin.map.mobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<View>();

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A view that is no longer in the list gives POSITION_NONE, which tells the pager to drop
        // that page when the data set changes. Otherwise the view's current index is its position.
        int index = views.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    // Removes the page view that is the page key from the container
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
