/*
 * Lets the user pick one category from a three-level tree shown as a single flat RecyclerView,
 * then returns the choice to the calling activity. Tapping a level-one or level-two row loads its
 * children from CategoryDao when needed (loadChildren) and then splices them into or out of the
 * shared items list (toggleItem). Each change is reported to expandedAdapter with per-position
 * notifications. A search field fills a second list. Picking a search hit collapses the tree and
 * replays tagged "auto" clicks down the path to that category, so the whole walk reuses the
 * ordinary click handler. The submit button returns selectedItem as a Serializable extra.
 */
package ir.cytalin.map.mobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatButton;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelOne;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.adapter.CategoryAdapter;
import ir.cytalin.map.mobile.adapter.SearchCategoryAdapter;
import ir.cytalin.map.mobile.database.CategoryDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns both adapters and the lists behind them. items and selectedItem are mutated by the click
 * handler, toggleItem, clearSelection and collapseAll.
 */
public class ListCategoryActivity extends AppCompatActivity {
    private CategoryAdapter expandedAdapter;
    private RecyclerView expandedList;
    private RecyclerView.LayoutManager expandedLayoutManager;
    /**
     * Flat, ordered view of the tree. Each expanded parent is followed directly by its children,
     * so a child's index is always greater than its parent's.
     */
    private List<Object> items;
    /**
     * Current level-two or level-three choice, returned on submit; null until the user picks one.
     */
    private Object selectedItem;
    private ImageView closeButton;
    private ir.cytalin.map.mobile.View.ItemFieldAddEditFeature searchQueryText;
    private RecyclerView searchResultsList;
    private SearchCategoryAdapter searchAdapter;
    private List<ItemCategoryForSearchCategories> searchResults;
    private AppCompatButton submitButton;
    private View darkLayer;
    /**
     * Search hit being navigated to. Its level and the id, id2 and id3 fields drive the chain of
     * auto clicks.
     */
    private ItemCategoryForSearchCategories selectedCategory;

    /**
     * Lazily fills a parent's child array from CategoryDao, then hands off to toggleItem. The
     * level passed to the DAO is the child level: 2 for a level-one parent, 3 for a level-two
     * parent.
     */
    private void loadChildren(Object item, int position) {
        int type = 0;
        int parent_id = 0;
        int level = 0;
        if (item instanceof ItemCategoryLevelOne) {
            level = 2;
            parent_id = ((ItemCategoryLevelOne) item).id;
            type = ((ItemCategoryLevelOne) item).type;
        } else if (item instanceof ItemCategoryLevelTwo) {
            level = 3;
            parent_id = ((ItemCategoryLevelTwo) item).id;
            type = ((ItemCategoryLevelTwo) item).type;
        } else if (item instanceof ItemCategoryLevelThree) {
            // Level-three rows have no children, so nothing is loaded or toggled.
            return;
        } else {
            // Objects that are none of the three category types reach toggleItem with nothing
            // loaded.
            level = 1;
        }

        if (item instanceof ItemCategoryLevelOne) {
            ItemCategoryLevelTwo[] levelTwos = CategoryDao.create().getLevelTwoCategories(parent_id, type, level);
            ((ItemCategoryLevelOne) item).setItemCategoryLevelTwos(levelTwos);
        } else if (item instanceof ItemCategoryLevelTwo) {
            ItemCategoryLevelThree[] levelThrees = CategoryDao.create().getLevelThreeCategories(parent_id, type, level);
            ((ItemCategoryLevelTwo) item).setItemCategoryLevelThrees(levelThrees);
        } else if (item instanceof ItemCategoryLevelThree) {

        }
        // Called only after the child array is assigned, because toggleItem reads the array's
        // length.
        toggleItem(item, position);
    }

    /**
     * Expands a collapsed parent by inserting its children right after position, or collapses an
     * expanded one by removing them. On an auto expand it continues the search path by faking a
     * click on the matching child. Otherwise it may scroll so the new children are visible.
     */
    private void toggleItem(Object item, int position) {

        if (item instanceof ItemCategoryLevelOne) {
            if (!((ItemCategoryLevelOne) item).isExpanded()) {
                ((ItemCategoryLevelOne) item).setExpanded(true);
                expandedAdapter.notifyItemChanged(position);

                // Children go to position+1, position+2 and so on. For example, a parent at 4 with
                // three children puts them at 5, 6 and 7, keeping the tree order in items.
                for (int i = 0; i < ((ItemCategoryLevelOne) item).getItemCategoryLevelTwos().length; i++) {

                    if (selectedItem == null || selectedItem instanceof ItemCategoryLevelTwo) {

                    } else {

                    }

                    int index = position + i + 1;
                    items.add(index, ((ItemCategoryLevelOne) item).getItemCategoryLevelTwos()[i]);

                    // A child array that was loaded earlier keeps its selected flags. Any child
                    // that is not the current level-two choice is reset so only one row shows as
                    // selected.
                    if (selectedItem != null) {

                        if (selectedItem instanceof ItemCategoryLevelTwo) {
                            if (((ItemCategoryLevelTwo) selectedItem).id == ((ItemCategoryLevelOne) item).getItemCategoryLevelTwos()[i].id) {

                            } else {
                                ((ItemCategoryLevelOne) item).getItemCategoryLevelTwos()[i].setSelected(false);
                            }
                        } else {
                            ((ItemCategoryLevelOne) item).getItemCategoryLevelTwos()[i].setSelected(false);
                        }
                    }

                    expandedAdapter.notifyItemInserted(index);
                }

                // auto_selected is true only when this expand came from a tagged "auto" click in
                // the search flow, which sets selectedCategory first.
                if (((ItemCategoryLevelOne) item).auto_selected) {
                    int level = selectedCategory.level;

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof ItemCategoryLevelTwo) {
                            ItemCategoryLevelTwo selectedCat = (ItemCategoryLevelTwo) items.get(i);
                            // Resetting expanded on every visible level-two row means the coming
                            // fake click will expand the matching row rather than collapse it.
                            selectedCat.setExpanded(false);
                            // The ancestor id depends on the hit's level. A level-3 hit stores its
                            // level-two ancestor in id2, while a level-2 hit is itself the
                            // level-two row, so its own id is used.
                            int cat_id = level == 3 ? selectedCategory.id2 : selectedCategory.id;
                            if (selectedCat.id == cat_id) {
                                // simulate a click on the matching item so it gets selected and expanded
                                View vi = new View(this);
                                // The "auto" tag tells the click handler to set auto_selected, so
                                // the next toggleItem continues the chain one level deeper. The
                                // return stops the loop because the fake click has already changed
                                // items.
                                vi.setTag("auto");
                                CategoryAdapter.onItemClickListener.onItemClick(vi, i);
                                return;
                            }
                        }
                    }

                } else {
                    // The row was just notified, so it is expected to be laid out. Its on-screen Y
                    // is compared with the display height below.
                    View v = expandedLayoutManager.findViewByPosition(position);
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int height = dm.heightPixels;

                    // Scrolls only when the tapped row sits in the lower half, revealing at most
                    // five children. For example, with height 1920 and a row at y=1200 (greater
                    // than 960) and 8 children, it scrolls to position+5.
                    if (v.getY() > height / 2) {
                        if (((ItemCategoryLevelOne) item).getItemCategoryLevelTwos().length > 5) {
                            expandedLayoutManager.scrollToPosition(position + 5);
                        } else {
                            expandedLayoutManager.scrollToPosition(position + ((ItemCategoryLevelOne) item).getItemCategoryLevelTwos().length);
                        }
                    }
                }
            } else {
                ((ItemCategoryLevelOne) item).setExpanded(false);
                // Collapse walks items backwards, so removals never shift the indices that are
                // still to be visited.
                expandedAdapter.notifyItemChanged(position);
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i) instanceof ItemCategoryLevelTwo) {

                        if (((ItemCategoryLevelTwo) items.get(i)).parentID == ((ItemCategoryLevelOne) item).id) {
                            // Grandchildren were inserted after their level-two parent, so their
                            // indices j are greater than i. Removing them leaves i pointing at the
                            // same level-two row, which is removed next.
                            for (int j = items.size() - 1; j >= 0; j--) {

                                if (items.get(j) instanceof ItemCategoryLevelThree) {
                                    if (((ItemCategoryLevelThree) items.get(j)).parentID == ((ItemCategoryLevelTwo) items.get(i)).id) {
                                        ((ItemCategoryLevelThree) items.get(j)).setSelected(false);
                                        items.remove(j);
                                        expandedAdapter.notifyItemRemoved(j);
                                    }
                                }
                            }

                            ((ItemCategoryLevelTwo) items.get(i)).setExpanded(false);
                            // Also clears the row's expanded flag so that a later expand of the
                            // level-one parent shows it collapsed.
                            items.remove(i);
                            expandedAdapter.notifyItemRemoved(i);

                        }

                    }
                }
            }
        } else if (item instanceof ItemCategoryLevelTwo) {
            // Same splice as for level one, one level down. Level-three children are inserted
            // after this level-two row without any selected-flag reset.
            if (!((ItemCategoryLevelTwo) item).isExpanded()) {
                ((ItemCategoryLevelTwo) item).setExpanded(true);
                expandedAdapter.notifyItemChanged(position);

                for (int i = 0; i < ((ItemCategoryLevelTwo) item).getItemCategoryLevelThrees().length; i++) {
                    int index = position + i + 1;
                    items.add(index, ((ItemCategoryLevelTwo) item).getItemCategoryLevelThrees()[i]);
                    expandedAdapter.notifyItemInserted(index);
                }

                // Set when this level-two row was reached by a fake click. The loop looks for the
                // level-three search hit among the inserted rows.
                if (((ItemCategoryLevelTwo) item).auto_selected) {
                    int level = selectedCategory.level;

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof ItemCategoryLevelThree) {
                            ItemCategoryLevelThree selectedCat = (ItemCategoryLevelThree) items.get(i);
                            int cat_id = 0;
                            // Only a level-3 hit has a level-three target. For a level-2 hit,
                            // cat_id stays 0, so nothing matches and the walk ends at the selected
                            // level-two row.
                            if (level == 3) {
                                cat_id = selectedCategory.id;
                            }

                            // The fake click selects the level-three row through the normal
                            // handler, which also updates the submit label and scrolls to it.
                            if (cat_id != 0 && selectedCat.id == cat_id) {
                                View vi = new View(this);
                                vi.setTag("auto");
                                CategoryAdapter.onItemClickListener.onItemClick(vi, i);

                                return;
                            }
                            // Runs for each non-matching level-three row seen before a match,
                            // keeping the expanded level-two row in view.
                            expandedLayoutManager.scrollToPosition(position);

                        }
                    }

                } else {


                    // Manual expand: the same half-screen test and five-child cap as for level
                    // one.
                    View v = expandedLayoutManager.findViewByPosition(position);
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int height = dm.heightPixels;

                    if (v.getY() > height / 2) {
                        if (((ItemCategoryLevelTwo) item).getItemCategoryLevelThrees().length > 5) {
                            expandedLayoutManager.scrollToPosition(position + 5);
                        } else {
                            expandedLayoutManager.scrollToPosition(position + ((ItemCategoryLevelTwo) item).getItemCategoryLevelThrees().length);
                        }
                    }
                }

            } else {
                ((ItemCategoryLevelTwo) item).setExpanded(false);
                expandedAdapter.notifyItemChanged(position);
                int count = 0;
                // Scans backwards and removes only this row's direct level-three children, which
                // sit after it.
                for (int i = items.size() - 1; i >= 0; i--) {
                    count = count + 1;

                    if (items.get(i) instanceof ItemCategoryLevelThree) {

                        if (((ItemCategoryLevelThree) items.get(i)).parentID == ((ItemCategoryLevelTwo) item).id) {
                            items.remove(i);
                            expandedAdapter.notifyItemRemoved(i);

                        }
                    }
                }
            }
        } else if (item instanceof ItemCategoryLevelThree) {

        }
    }

    /**
     * Clears the selected flag on every visible level-two and level-three row, notifying each
     * changed position. The click handler calls it before marking the new choice, so at most one
     * row stays highlighted.
     */
    private void clearSelection() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ItemCategoryLevelTwo) {
                ItemCategoryLevelTwo item = (ItemCategoryLevelTwo) items.get(i);
                if (item.selected) {
                    item.setSelected(false);
                    expandedAdapter.notifyItemChanged(i);
                }
            } else if (items.get(i) instanceof ItemCategoryLevelThree) {
                ItemCategoryLevelThree item = (ItemCategoryLevelThree) items.get(i);
                if (item.selected) {
                    item.setSelected(false);
                    expandedAdapter.notifyItemChanged(i);
                }
            }

        }


    }

    /**
     * Resets the tree to level one only: it drops every level-two and level-three row and clears
     * their flags. Level-one rows stay but are marked collapsed.
     */
    private void collapseAll() {

        for (int i = items.size() - 1; i >= 0; i--) {

            if (items.get(i) instanceof ItemCategoryLevelTwo) {
                ItemCategoryLevelTwo item = (ItemCategoryLevelTwo) items.get(i);
                item.setSelected(false);
                item.setExpanded(false);
                items.remove(i);
            } else if (items.get(i) instanceof ItemCategoryLevelThree) {
                ((ItemCategoryLevelThree) items.get(i)).setSelected(false);
                items.remove(i);
            } else if (items.get(i) instanceof ItemCategoryLevelOne) {
                ((ItemCategoryLevelOne) items.get(i)).setExpanded(false);
            }
        }

        // Positions were removed without per-item notifications during the loop, so one full
        // refresh brings the adapter in line with items.
        expandedAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the search list and hides the dim overlay. Tapping the overlay, pressing back or
     * getting an empty result calls it.
     */
    private void hideSearchResults() {
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        darkLayer.setVisibility(View.GONE);
    }

    public void addItem(View view) {
        for (int i = 1; i <= 10; i++) {
            items.remove(i);
            expandedAdapter.notifyItemRemoved(i);
        }


    }

    /**
     * Back first dismisses open search results, and leaves the activity only when the overlay is
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (darkLayer.getVisibility() == View.VISIBLE) {
            hideSearchResults();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_category);
        // Keeps the keyboard from opening on launch, even though the search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = (ImageView) findViewById(R.id.close_activity);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        darkLayer = findViewById(R.id.dark_layer);
        darkLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchResults();
            }
        });

        // searchResults is the same list instance handed to SearchCategoryAdapter, so filling it
        // and then notifying updates the results shown.
        searchResults = new ArrayList<>();
        searchResultsList = (RecyclerView) findViewById(R.id.result_search_cat_recycler);
        searchAdapter = new SearchCategoryAdapter(searchResults);
        searchAdapter.setClickListener(new SearchCategoryAdapter.OnSearchResultClickListener() {
            @Override
            public void onCategoryClick(View view, int position) {

                // Read before hideSearchResults, because that call clears searchResults and the
                // position would no longer be valid.
                selectedCategory = searchResults.get(position);
                hideSearchResults();
                int level = selectedCategory.level;

                // Collapsing first makes the level-one row's index in items equal its index among
                // level-one rows, so the fake click hits the right position.
                collapseAll();

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof ItemCategoryLevelOne) {
                        ItemCategoryLevelOne selectedCat = (ItemCategoryLevelOne) items.get(i);
                        selectedCat.setExpanded(false);
                        int cat_id = 0;
                        // id3 holds the level-one ancestor of a level-3 hit, and id2 holds it for
                        // a level-2 hit. The fake click starts the chain that toggleItem
                        // continues.
                        if (level == 3) {
                            cat_id = selectedCategory.id3;
                        } else {
                            cat_id = selectedCategory.id2;
                        }

                        if (selectedCat.id == cat_id) {
                            // The search row's own view is reused as the fake click source. Only
                            // its tag matters to the handler.
                            view.setTag("auto");
                            CategoryAdapter.onItemClickListener.onItemClick(view, i);
                            return;
                        }
                    }
                }
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        searchResultsList.setLayoutManager(llm);
        searchResultsList.setItemAnimator(new DefaultItemAnimator());
        searchResultsList.setAdapter(searchAdapter);

        searchQueryText = (ir.cytalin.map.mobile.View.ItemFieldAddEditFeature) findViewById(R.id.search_query_text);
        searchQueryText.setCallBackListenerItemFieldAddEditFeature(new ir.cytalin.map.mobile.View.ItemFieldAddEditFeature.OnSearchTextChangeListener() {
            @Override
            public void onResults(Object result) {
                // Each callback replaces the previous results instead of adding to them.
                searchResults.clear();

                // Results of any other type leave the list empty and the overlay as it was,
                // followed by a refresh.
                if (result instanceof ItemCategoryForSearchCategories[]) {
                    if (((ItemCategoryForSearchCategories[]) result).length != 0) {
                        for (int i = 0; i < ((ItemCategoryForSearchCategories[]) result).length; i++) {
                            searchResults.add(((ItemCategoryForSearchCategories[]) result)[i]);
                        }
                        darkLayer.setVisibility(View.VISIBLE);
                    } else {
                        hideSearchResults();
                    }
                }

                searchAdapter.notifyDataSetChanged();
            }
        });

        // With no categories stored, it asks CategoryDao to download them, shows a toast and
        // closes. The tree, adapter and submit button are then never set up.
        if (CategoryDao.create().countCategories() == 0) {
            CategoryDao.create().downloadCategories();
            Toast.makeText(ListCategoryActivity.this, "اتصال به اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            submitButton = (AppCompatButton) findViewById(R.id.submit_button);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Submitting without a choice only shows a toast; the activity stays open.
                    if (selectedItem == null) {
                        Toast.makeText(ListCategoryActivity.this, "انتخاب دسته الزامی است", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent result_intent = new Intent();
                        // The caller receives the chosen level-two or level-three object under
                        // "selected_item". The cast assumes those category classes are
                        // Serializable.
                        result_intent.putExtra("selected_item", (Serializable) selectedItem);
                        setResult(Activity.RESULT_OK, result_intent);
                        finish();
                    }
                }
            });
            items = new ArrayList<>();
            // Starts with level-one rows only (level 1, type 1). Deeper levels enter items when
            // their parents are expanded.
            List catsOne = CategoryDao.create().getCategoriesByLevelAndType(1, 1);
            items.clear();
            for (int i = 0; i < catsOne.size(); i++) {
                items.add(catsOne.get(i));
            }
            expandedList = (RecyclerView) findViewById(R.id.expanded_list);
            expandedAdapter = new CategoryAdapter(items);
            // Shared handler for real taps and for the fake "auto" clicks from the search flow. It
            // records the choice, then expands or collapses the row.
            expandedAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    if (items.get(position) instanceof ItemCategoryLevelOne) {
                        ItemCategoryLevelOne item = (ItemCategoryLevelOne) items.get(position);
                        // The tag is compared by reference. It matches the literal "auto" set by
                        // the fake clicks in this file.
                        if (view.getTag() == "auto") {
                            item.auto_selected = true;
                        } else {
                            item.auto_selected = false;
                        }

                        // A level-three choice may sit under the branch being toggled, so it is
                        // dropped and the label reset. A level-two choice is kept.
                        if (selectedItem != null) {
                            if (selectedItem instanceof ItemCategoryLevelThree) {
                                selectedItem = null;
                                submitButton.setText("انتخاب");
                            }
                        }

                        // A null child array means the children were never loaded. An empty array
                        // means they were loaded and none exist, and that case goes straight to
                        // toggleItem.
                        if (item.getItemCategoryLevelTwos() == null) {
                            loadChildren(item, position);
                        } else {
                            toggleItem(item, position);
                        }
                    } else if (items.get(position) instanceof ItemCategoryLevelTwo) {

                        // A level-two tap both selects the row and expands or collapses it, so a
                        // parent category can be submitted on its own.
                        clearSelection();
                        ItemCategoryLevelTwo item = (ItemCategoryLevelTwo) items.get(position);
                        selectedItem = item;
                        submitButton.setText("انتخاب (" + item.name + ")");
                        item.setSelected(true);
                        expandedAdapter.notifyItemChanged(position);

                        if (view.getTag() == "auto") {
                            item.auto_selected = true;
                        } else {
                            item.auto_selected = false;
                        }

                        // auto_selected is set before this call because toggleItem reads it to
                        // decide whether to continue the search chain.
                        if (item.getItemCategoryLevelThrees() == null) {
                            loadChildren(item, position);
                        } else {
                            toggleItem(item, position);
                        }

                    } else if (items.get(position) instanceof ItemCategoryLevelThree) {
                        // Level-three rows are leaves, so a tap only selects and scrolls to it.
                        clearSelection();
                        ItemCategoryLevelThree item = (ItemCategoryLevelThree) items.get(position);
                        selectedItem = item;
                        submitButton.setText("انتخاب (" + item.name + ")");
                        item.setSelected(true);
                        expandedAdapter.notifyItemChanged(position);
                        expandedLayoutManager.scrollToPosition(position);

                    }
                }
            });
            // The layout manager is kept in a field because toggleItem uses it for
            // findViewByPosition and scrolling.
            expandedLayoutManager = new LinearLayoutManager(getApplicationContext());
            expandedList.setLayoutManager(expandedLayoutManager);
            expandedList.setItemAnimator(new DefaultItemAnimator());
            expandedList.setAdapter(expandedAdapter);
        }


    }
}
