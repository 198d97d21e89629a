/*
 * ViewPager adapter over a list of ready-made page views that callers add, insert or remove at
 * runtime; each page object is the View itself.
 */
package ir.cytalin.map.mobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

    private ArrayList<View> pages = new ArrayList<>();

    /**
     * position may run from 0 to the current size and shifts later pages; the pager is not
     * notified, so the caller must call notifyDataSetChanged.
     */
    public int insertPage(View view, int position){
        pages.add(position, view);
        return position;
    }

    public int addPage(View view){
        return insertPage(view, pages.size());
    }

    public View getPage(int position){
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Detaching first lets the pager destroy its pages while positions still match the list, since
     * destroyItem looks views up by position; reattaching rebuilds from the shortened list.
     */
    public int removePageAt(ViewPager container, int position){
        container.setAdapter(null);
        pages.remove(position);
        container.setAdapter(this);
        return position;
    }
    /**
     * A view not in the list gives index -1, which pages.remove rejects with an exception.
     */
    public int removePage(ViewPager container, View view) {
        return removePageAt(container, pages.indexOf(view));
    }

    /**
     * Views no longer in the list get POSITION_NONE so the pager drops them; others report their
     * current index.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
