/*
 * A ConstraintLayout that shows one city's layer categories as a three-level tree flattened into a
 * single RecyclerView list, with tri-state checkboxes, removable tags for the checked categories,
 * a text search over the categories, and a button that posts the chosen category ids to the map.
 * init inflates the layout, reads the selected city from shared preferences, wires the two
 * adapters and the search field, and loads the level-one rows. Row taps go through onItemClick,
 * which loads children on the first expand with loadChildren and then inserts or removes rows with
 * toggleExpand. Checkbox taps go through onCheckClick, which pushes the new state down to loaded
 * descendants, recomputes ancestors with setStatusParentCat and rebuilds the tags with
 * refreshTags. The list items and the id map itemsById are the shared state: items holds only the
 * rows on screen, in tree order, while itemsById keeps every loaded category, including those
 * hidden under a collapsed parent.
 */
package ir.cytalin.map.mobile.View;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;

import ir.cytalin.map.mobile.Activity.MainActivity;
import ir.cytalin.map.mobile.MapViewController;
import ir.cytalin.map.mobile.Model.CheckBoxState;
import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelOne;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.CityLayerStore;
import ir.cytalin.map.mobile.network.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives its own Handler messages through handleMessage: what 1 reloads for another city and
 * what 2 resends the current selection without the empty warning.
 */
public class CustomLayersComponent extends ConstraintLayout implements Handler.Callback {
    /**
     * Assigned in init, so it points at the handler of whichever instance ran init last; other
     * screens post to it.
     */
    public static Handler uiHandler;

    /**
     * Flat row list holding ItemCategoryLevelOne, Two and Three objects, with each expanded
     * parent's children placed directly after it. The same list object is handed to LayersAdapter,
     * so every insert or remove here must be followed by the matching notify call.
     */
    private List<Object> items;
    /**
     * Maps a category id to its model object for every level loaded so far. It keeps categories
     * that are no longer rows, which lets tag deletion and setStatusParentCat reach parents and
     * children under a collapsed branch.
     */
    public Map itemsById = new HashMap<>();
    private CustomLayersComponent.LayersAdapter layersAdapter;
    private RecyclerView layersRecycler;
    private LinearLayoutManager layoutManager;
    private View darkLayer;
    public TagsCatLayersView tagsView;
    public NestedScrollView scrollView;
    Context context;
    private SearchResultAdapter searchAdapter;
    private RecyclerView searchRecycler;
    /**
     * The same list object backs searchAdapter, so clearing or filling it must be followed by
     * searchAdapter.notifyDataSetChanged.
     */
    private ArrayList<ItemCategoryForSearchCategories> searchResults;
    private ItemEditViewFeatureBaseComponent searchQuery;
    /**
     * The current city id, read from preferences in init or replaced by a what 1 message, and
     * passed to the CityLayerStore queries.
     */
    private int cityId;

    /**
     * Created during construction with this view as its callback, so it runs on the looper of the
     * constructing thread.
     */
    Handler handler = new Handler(this);
    private Activity activity;

    public CustomLayersComponent(final Context context) {
        super(context);
        this.context = context;
        init(context, null, 0);
    }

    public CustomLayersComponent(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public CustomLayersComponent(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Steps run in order: inflate, publish the handler, wire tag deletion, then read the city. If
     * no city is stored, init returns before the button, list adapter and search are set up, which
     * leaves layersAdapter null; loadItems checks for that and runs init again.
     */
    private void init(final Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        // Publishes this instance's handler so messages with what 1 and 2 reach handleMessage.
        uiHandler = handler;

        //load the view
        View view = LayoutInflater.from(context).inflate(R.layout.custom_city_layers_component, this, true);
        // The view's own context must be an Activity; it is used later for toasts and to get the
        // input method service.
        activity = (Activity) getContext();
        // The null checks keep the views found by an earlier init call when init runs a second
        // time from loadItems.
        if (tagsView == null) {
            tagsView = (TagsCatLayersView) view.findViewById(R.id.tags_city_layers);
        }
        if (scrollView == null) {
            scrollView = (NestedScrollView) view.findViewById(R.id.wrap_tags_city_layers);
        }


        // A tag exists only for a checked category, so reusing onCheckClick on a visible row flips
        // it to unchecked and also cascades, updates parents and refreshes the tags.
        tagsView.setOnTagDeleteListener(new TagsCatLayersView.OnTagDeleteListener() {
            @Override
            public void onTagDelete(TagsCatLayersView.CategoryTag tag, int position) {
                int catId = tag.getId();
                int p = -1;
                // Linear scan over the visible rows; the first row of any level whose id equals
                // the tag id wins.
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof ItemCategoryLevelOne) {
                        if (((ItemCategoryLevelOne) item).id == catId) {
                            p = i;
                            break;
                        }
                    } else if (item instanceof ItemCategoryLevelTwo) {
                        if (((ItemCategoryLevelTwo) item).id == catId) {
                            p = i;
                            break;
                        }
                    } else if (item instanceof ItemCategoryLevelThree) {
                        if (((ItemCategoryLevelThree) item).id == catId) {
                            p = i;
                            break;
                        }
                    }
                }
                if (p != -1) {
                    onCheckClick(null, p);
                    return;
                }
                // the category sits under a collapsed parent, out of the list: uncheck it where it is kept
                Object hidden = itemsById.get(catId);
                // Level-one categories stay in items once loaded, so a category found only in the
                // map is a level-two or level-three one.
                if (hidden instanceof ItemCategoryLevelTwo) {
                    ((ItemCategoryLevelTwo) hidden).stateCheckBox = CheckBoxState.unchecked;
                    // Unchecking a level-two category also unchecks its loaded level-three
                    // children, matching what onCheckClick does for a visible row.
                    if (((ItemCategoryLevelTwo) hidden).getItemCategoryLevelThrees() != null) {
                        for (ItemCategoryLevelThree child : ((ItemCategoryLevelTwo) hidden).getItemCategoryLevelThrees())
                            child.stateCheckBox = CheckBoxState.unchecked;
                    }
                    // Recomputes the parent state from the updated children; for a level-two
                    // parent this continues up to level one.
                    setStatusParentCat(((ItemCategoryLevelTwo) hidden).parentID);
                } else if (hidden instanceof ItemCategoryLevelThree) {
                    ((ItemCategoryLevelThree) hidden).stateCheckBox = CheckBoxState.unchecked;
                    setStatusParentCat(((ItemCategoryLevelThree) hidden).parentID);
                }
                // The whole list is refreshed because parent rows may change state, and the tags
                // are rebuilt from the new states.
                layersAdapter.notifyDataSetChanged();
                refreshTags();
            }
        });

        items = new ArrayList<>();

        // The city is stored as a Gson-parsed map, and Gson reads JSON numbers as Double, so an id
        // stored as 12 comes back as 12.0 and intValue gives 12.
        Object selectedCity = SharedPreferencesManagment.getObject(PreferenceKey.ItemSelectedNewCity);
        if (selectedCity != null) {
            cityId = ((Double) ((LinkedTreeMap) selectedCity).get("id")).intValue();
        } else {
            // Without a stored city, the rest of the setup is skipped.
            return;
        }
        //press "view" button
        Button btnView = (Button) view.findViewById(R.id.view_button);
        btnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true makes sendSelection warn the user when nothing is checked.
                sendSelection(true);
            }
        });

        layersRecycler = (RecyclerView) view.findViewById(R.id.expanded_cat_layers);
        // The adapter shares the items list rather than a copy.
        layersAdapter = new LayersAdapter(items);
        layoutManager = new LinearLayoutManager(AppController.getInstance());
        layersRecycler.setLayoutManager(layoutManager);
        layersRecycler.setItemAnimator(new DefaultItemAnimator());
        layersRecycler.setAdapter(layersAdapter);
        // Runs after the adapter is attached, because loadItems notifies layersAdapter.
        loadItems(cityId);

        darkLayer = findViewById(R.id.dark_layer);
        // Tapping the dimmed overlay behind the search results dismisses them.
        darkLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });
        //search
        searchResults = new ArrayList<>();
        searchRecycler = (RecyclerView) findViewById(R.id.result_search_cat_recycler);
        searchAdapter = new SearchResultAdapter(searchResults);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(AppController.getInstance());
        searchRecycler.setLayoutManager(searchLayoutManager);
        searchRecycler.setItemAnimator(new DefaultItemAnimator());
        searchRecycler.setAdapter(searchAdapter);

        searchQuery = (ItemEditViewFeatureBaseComponent) view.findViewById(R.id.search_query_text);

        // A second, local Handler that only serves the search debounce; it shadows the field of
        // the same name inside this block.
        final Handler handler = new Handler();
        searchQuery.setCallBackListenerItemFieldAddEditFeature(new ItemEditViewFeatureBaseComponent.SearchTextListener() {
            @Override
            public void onTextChanged(String text) {
                // search only after typing has paused for a second
                handler.removeCallbacksAndMessages(null);

                // Every text change drops the pending runnable, so only the latest text is
                // searched, 1000 ms after the last change. For example, three letters typed 300 ms
                // apart give one search, run one second after the third letter.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        System.out.println("sysosout CustomLayersComponent.onTextChanged " + text);
                        // Emptied text clears the results and hides the overlay instead of
                        // querying the store.
                        if (text.length() <= 0) {
                            clearSearch();
                        } else {

                            // The store query runs directly on the thread of the debounce handler,
                            // which was created in init.
                            ItemCategoryForSearchCategories[] itemsResutlSearch = CityLayerStore.create(context).searchCategories(text, cityId);

                            searchResults.clear();
                            // The instanceof test is false only for a null result; then the list
                            // stays cleared and the empty-result toast follows.
                            if (itemsResutlSearch instanceof ItemCategoryForSearchCategories[]) {
                                if (itemsResutlSearch.length != 0) {
                                    for (int i = 0; i < itemsResutlSearch.length; i++) {
                                        searchResults.add(itemsResutlSearch[i]);
                                    }
                                    // The overlay is shown only while there are results to pick
                                    // from.
                                    darkLayer.setVisibility(View.VISIBLE);
                                } else {
                                    clearSearch();
                                }
                            }
                            // Shows a short toast when the search returned nothing, including
                            // after clearSearch has emptied the list.
                            if (searchResults.size() == 0)
                                Toast.makeText(activity.getApplicationContext(), "موردی یافت نشد", Toast.LENGTH_SHORT).show();
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onSearch(String text) {
                // Submitted searches run at once, without the debounce, and only for text longer
                // than two characters: "ab" is ignored, "abc" is searched.
                if (text.length() > 2) {
                    ItemCategoryForSearchCategories[] itemsResutlSearch = CityLayerStore.create(context).searchCategories(text, cityId);

                    searchResults.clear();
                    if (itemsResutlSearch instanceof ItemCategoryForSearchCategories[]) {
                        if (itemsResutlSearch.length != 0) {
                            for (int i = 0; i < itemsResutlSearch.length; i++) {
                                searchResults.add(itemsResutlSearch[i]);
                            }
                            darkLayer.setVisibility(View.VISIBLE);
                        } else {
                            clearSearch();
                        }
                    }
                    if (searchResults.size() == 0)
                        Toast.makeText(activity.getApplicationContext(), "موردی یافت نشد", Toast.LENGTH_SHORT).show();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Brings a picked search hit into view and checks it. For level 2, id2 holds the level-one
     * parent id; for level 3, id3 holds the level-one id and id2 the level-two id. Collapsed
     * ancestors are expanded through onItemClick before the target is looked up, and a target that
     * is already checked is left alone. For example, a hit with id 30, id2 20 and id3 10, under a
     * collapsed 10, expands 10, then expands 20, then checks row 30.
     */
    private void expandToCategory(ItemCategoryForSearchCategories category) {
        // A level-one hit is always a row, so it only needs checking when not already checked.
        if (category.level == 1) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof ItemCategoryLevelOne) {
                    if (((ItemCategoryLevelOne) items.get(i)).id == category.id) {
                        if (!((ItemCategoryLevelOne) items.get(i)).stateCheckBox.equals(CheckBoxState.checked)) {
                            onCheckClick(null, i);
                        }
                    }
                }
            }
        } else if (category.level == 2) {
            // All loops scan from the end. Rows inserted by an expansion land after index i, so
            // the remaining lower indices of the outer loop still point at the same rows.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof ItemCategoryLevelOne) {
                    if (((ItemCategoryLevelOne) items.get(i)).id == category.id2) {
                        if (((ItemCategoryLevelOne) items.get(i)).isExpanded()) {
                            for (int j = items.size() - 1; j >= 0; j--) {
                                if (items.get(j) instanceof ItemCategoryLevelTwo) {
                                    if (((ItemCategoryLevelTwo) items.get(j)).id == category.id) {
                                        if (!((ItemCategoryLevelTwo) items.get(j)).stateCheckBox.equals(CheckBoxState.checked)) {
                                            onCheckClick(null, j);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Expands the level-one parent first so its level-two rows exist in
                            // items before the inner scan looks for the target.
                            onItemClick(null, i);
                            for (int j = items.size() - 1; j >= 0; j--) {
                                if (items.get(j) instanceof ItemCategoryLevelTwo) {
                                    if (((ItemCategoryLevelTwo) items.get(j)).id == category.id) {
                                        if (!((ItemCategoryLevelTwo) items.get(j)).stateCheckBox.equals(CheckBoxState.checked)) {
                                            onCheckClick(null, j);
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } else if (category.level == 3) {
            // Each of the three branches below makes sure that both ancestors are expanded before
            // the level-three row is searched: both already expanded, only the level-two one
            // collapsed, or the level-one one collapsed.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof ItemCategoryLevelOne) {
                    if (((ItemCategoryLevelOne) items.get(i)).id == category.id3) {
                        if (((ItemCategoryLevelOne) items.get(i)).isExpanded()) {
                            for (int j = items.size() - 1; j >= 0; j--) {
                                if (items.get(j) instanceof ItemCategoryLevelTwo) {
                                    if (((ItemCategoryLevelTwo) items.get(j)).id == category.id2) {

                                        if (((ItemCategoryLevelTwo) items.get(j)).isExpanded()) {
                                            for (int k = items.size() - 1; k >= 0; k--) {
                                                if (items.get(k) instanceof ItemCategoryLevelThree) {
                                                    if (((ItemCategoryLevelThree) items.get(k)).id == category.id) {
                                                        if (!((ItemCategoryLevelThree) items.get(k)).stateCheckBox.equals(CheckBoxState.checked)) {
                                                            onCheckClick(null, k);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            onItemClick(null, j);
                                            for (int k = items.size() - 1; k >= 0; k--) {
                                                if (items.get(k) instanceof ItemCategoryLevelThree) {
                                                    if (((ItemCategoryLevelThree) items.get(k)).id == category.id) {
                                                        if (!((ItemCategoryLevelThree) items.get(k)).stateCheckBox.equals(CheckBoxState.checked)) {
                                                            onCheckClick(null, k);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // When the level-one parent was collapsed, its level-two rows were
                            // removed with their expanded flag reset, so the level-two parent is
                            // expanded here without testing its state.
                            onItemClick(null, i);
                            for (int j = items.size() - 1; j >= 0; j--) {
                                if (items.get(j) instanceof ItemCategoryLevelTwo) {
                                    if (((ItemCategoryLevelTwo) items.get(j)).id == category.id2) {
                                        onItemClick(null, j);
                                        for (int k = items.size() - 1; k >= 0; k--) {
                                            if (items.get(k) instanceof ItemCategoryLevelThree) {
                                                if (((ItemCategoryLevelThree) items.get(k)).id == category.id) {
                                                    if (!((ItemCategoryLevelThree) items.get(k)).stateCheckBox.equals(CheckBoxState.checked)) {
                                                        onCheckClick(null, k);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the children of a level-one or level-two category from CityLayerStore on its first
     * expand, registers them in itemsById, stores the array on the parent and then inserts them as
     * rows. The local cityId takes the item's type field and shadows the field; this.cityId is
     * passed separately as the third query argument. Level-three items have no children, so they
     * return before any query.
     */
    private void loadChildren(Object catItem, int pos) {
        int parentId = 0;
        int cityId = 0;
        if (catItem instanceof ItemCategoryLevelOne) {
            parentId = ((ItemCategoryLevelOne) catItem).id;
            cityId = ((ItemCategoryLevelOne) catItem).type;
        }
        if (catItem instanceof ItemCategoryLevelTwo) {
            parentId = ((ItemCategoryLevelTwo) catItem).id;
            cityId = ((ItemCategoryLevelTwo) catItem).type;
        }
        if (catItem instanceof ItemCategoryLevelThree) {
            return;
        }


        if (catItem instanceof ItemCategoryLevelOne) {
            ItemCategoryLevelTwo[] itemCatLayersLevel2 = CityLayerStore.create(getContext()).getLevelTwoCategories(parentId, cityId, this.cityId);
            for (int i = 0; i < itemCatLayersLevel2.length; i++) {
                itemsById.put(itemCatLayersLevel2[i].id, itemCatLayersLevel2[i]);
            }
            // Only a checked parent pushes its state to the new children; for an unchecked or
            // indeterminate parent they keep the states the store returned.
            if (((ItemCategoryLevelOne) catItem).stateCheckBox.equals(CheckBoxState.checked)) {
                for (int j = 0; j < itemCatLayersLevel2.length; j++) {
                    itemCatLayersLevel2[j].stateCheckBox = CheckBoxState.checked;
                }
            }
            ((ItemCategoryLevelOne) catItem).setItemCategoryLevelTwos(itemCatLayersLevel2);
        } else if (catItem instanceof ItemCategoryLevelTwo) {
            ItemCategoryLevelThree[] itemCatLayersLevel3 = CityLayerStore.create(getContext()).getLevelThreeCategories(parentId, cityId, this.cityId);
            for (int i = 0; i < itemCatLayersLevel3.length; i++) {
                itemsById.put(itemCatLayersLevel3[i].id, itemCatLayersLevel3[i]);
            }
            if (((ItemCategoryLevelTwo) catItem).stateCheckBox.equals(CheckBoxState.checked)) {
                for (int j = 0; j < itemCatLayersLevel3.length; j++) {
                    itemCatLayersLevel3[j].stateCheckBox = CheckBoxState.checked;
                }
            }
            ((ItemCategoryLevelTwo) catItem).setItemCategoryLevelThrees(itemCatLayersLevel3);
        } else if (catItem instanceof ItemCategoryLevelThree) {

        }
        // onItemClick calls this method only when the child array was still null, so the toggle
        // inserts the children that were just stored.
        toggleExpand(catItem, pos);
    }

    /**
     * collects the checked categories and sends them with the city id to the map
     */
    private void sendSelection(boolean showWarningEmpty) {
        // Builds the id list from the tree, top down and starting from the level-one rows. A
        // checked level-one category contributes all of its descendant ids from
        // getChildCategoryIds instead of its own id, a checked level two contributes its own id
        // and skips its children, and otherwise each checked level three is added. Stored child
        // arrays are read, so selections under collapsed parents count too. For example, an
        // unchecked A with a checked child B and an unchecked child C holding a checked D gives
        // [B, D].
        try {
            List selectedIds = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof ItemCategoryLevelOne) {
                    ItemCategoryLevelOne item = ((ItemCategoryLevelOne) items.get(i));

                    if (item.stateCheckBox.equals(CheckBoxState.checked)) {
                        List childIds = CityLayerStore.create(context).getChildCategoryIds(item.id);
                        for (int iChild = 0; iChild < childIds.size(); iChild++) {
                            selectedIds.add(childIds.get(iChild));
                        }
                    } else if (item.getItemCategoryLevelTwos() != null) {
                        for (int j = 0; j < item.getItemCategoryLevelTwos().length; j++) {
                            ItemCategoryLevelTwo item2 = item.getItemCategoryLevelTwos()[j];
                            if (item2.stateCheckBox.equals(CheckBoxState.checked)) {

                                selectedIds.add(item2.id);
                            } else if (item2.getItemCategoryLevelThrees() != null) {
                                for (int k = 0; k < item2.getItemCategoryLevelThrees().length; k++) {
                                    ItemCategoryLevelThree item3 = item2.getItemCategoryLevelThrees()[k];
                                    if (item3.stateCheckBox.equals(CheckBoxState.checked)) {

                                        selectedIds.add(item3.id);
                                    }

                                }
                            }

                        }
                    }
                }
            }

            // When offline, a short toast is shown and nothing is posted to the map.
            if (!NetworkChecker.isOnline()) {
                Toast.makeText(AppController.getInstance(), "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                List dataList = new ArrayList<>();
                dataList.add(cityId);
                dataList.add(selectedIds);
                // Posts what 1 with [cityId, selectedIds] to MapViewController.sharedHandler. This
                // happens even when the list is empty, before the empty warning below.
                Message msg = Message.obtain(MapViewController.sharedHandler, 1, dataList);
                msg.sendToTarget();
            } catch (Exception ex) {
                System.out.println("sysosout CustomLayersComponent.onClick " + ex);
                ex.printStackTrace();
            }

            // An empty selection warns only when the call came from the button; the what 2 message
            // passes false and stays silent.
            if (selectedIds.size() > 0) {

            } else {
                if (showWarningEmpty) {
                    Toast.makeText(AppController.getInstance(), "لایه ای را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            System.out.println("sysosout CustomLayersComponent.onClick " + ex);
        }
    }


    /**
     * Empties the results, refreshes their list and hides the overlay; called for blank text,
     * empty results, overlay taps and picked hits.
     */
    private void clearSearch() {
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        darkLayer.setVisibility(View.GONE);
    }

    // this function add or collapse child of category
    private void toggleExpand(Object catItem, int position) {
        // Expanding a level-one category inserts its level-two children directly after it at
        // position+1 onward, so tree order is kept. For example, a parent at row 2 with three
        // children gets them at rows 3, 4 and 5, and every later row moves down by three.
        if (catItem instanceof ItemCategoryLevelOne) {
            if (!((ItemCategoryLevelOne) catItem).isExpanded()) {
                ((ItemCategoryLevelOne) catItem).setExpanded(true);
                layersAdapter.notifyItemChanged(position);
                // The child array must already be set; onItemClick makes sure of that through
                // loadChildren.
                for (int i = 0; i < ((ItemCategoryLevelOne) catItem).getItemCategoryLevelTwos().length; i++) {
                    items.add(position + (i + 1), ((ItemCategoryLevelOne) catItem).getItemCategoryLevelTwos()[i]);
                    layersAdapter.notifyItemInserted(position + (i + 1));
                }

                if (((ItemCategoryLevelOne) catItem).auto_selected) {

                }
            } else {
                ((ItemCategoryLevelOne) catItem).setExpanded(false);
                // Collapsing removes the level-two rows of this parent and, before each of them,
                // that row's level-three rows.
                layersAdapter.notifyItemChanged(position);
                // loop from end to start and remove child
                for (int i = items.size() - 1; i >= 0; i--) {
                    // Scanning from the end means each removal only shifts rows that were already
                    // visited.
                    if (items.get(i) instanceof ItemCategoryLevelTwo) {
                        if (((ItemCategoryLevelTwo) items.get(i)).parentID == ((ItemCategoryLevelOne) catItem).id) {
                            // loop from end to start and remove child
                            for (int j = items.size() - 1; j >= 0; j--) {
                                if (items.get(j) instanceof ItemCategoryLevelThree) {
                                    if (((ItemCategoryLevelThree) items.get(j)).parentID == ((ItemCategoryLevelTwo) items.get(i)).id) {
                                        ((ItemCategoryLevelThree) items.get(j)).setSelected(false);
                                        items.remove(j);
                                        layersAdapter.notifyItemRemoved(j);
                                    }
                                }
                            }

                            ((ItemCategoryLevelTwo) items.get(i)).setExpanded(false);
                            // The level-two expanded flag is reset, so that after the parent is
                            // reopened, that row matches the missing level-three rows and the next
                            // click expands it again.
                            items.remove(i);
                            layersAdapter.notifyItemRemoved(i);
                        }
                    }
                }

            }
        } else if (catItem instanceof ItemCategoryLevelTwo) {
            // Expanding a level-two category inserts its level-three children after it and marks
            // each of them visible; the child array must already be set.
            if (!((ItemCategoryLevelTwo) catItem).isExpanded()) {
                ((ItemCategoryLevelTwo) catItem).setExpanded(true);
                layersAdapter.notifyItemChanged(position);
                for (int i = 0; i < ((ItemCategoryLevelTwo) catItem).getItemCategoryLevelThrees().length; i++) {
                    items.add(position + (i + 1), ((ItemCategoryLevelTwo) catItem).getItemCategoryLevelThrees()[i]);
                    ((ItemCategoryLevelTwo) catItem).getItemCategoryLevelThrees()[i].visibility = true;
                    layersAdapter.notifyItemInserted(position + (i + 1));
                }
                if (((ItemCategoryLevelTwo) catItem).auto_selected) {

                } else {
                    layoutManager.findViewByPosition(position);
                }


            } else {
                ((ItemCategoryLevelTwo) catItem).setExpanded(false);
                layersAdapter.notifyItemChanged(position);
                // loop from end to start and remove child
                for (int i = items.size() - 1; i >= 0; i--) {
                    // Collapse scan from the end; only level-three rows whose parentID matches
                    // this category are marked not visible and removed.
                    if (items.get(i) instanceof ItemCategoryLevelThree) {
                        if (((ItemCategoryLevelThree) items.get(i)).parentID == ((ItemCategoryLevelTwo) catItem).id) {
                            ((ItemCategoryLevelThree) items.get(i)).visibility = false;
                            items.remove(i);
                            layersAdapter.notifyItemRemoved(i);
                        }
                    }
                }
            }
        } else if (catItem instanceof ItemCategoryLevelThree) {
        }
    }

    /**
     * Rebuilds the tags from the same walk over the tree as sendSelection. A checked level-one
     * category gets one tag for itself, not one per descendant, while under an unchecked one each
     * checked level two, or otherwise each checked level three, gets its own tag. Then the height
     * is split between the tag area and the list.
     */
    private void refreshTags() {
        tagsView.clearTags();
        try {
            List selectedIds = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof ItemCategoryLevelOne) {
                    ItemCategoryLevelOne cat1 = (ItemCategoryLevelOne) items.get(i);
                    if (cat1.stateCheckBox.equals(CheckBoxState.checked)) {
                        List childIds = CityLayerStore.create(getContext()).getChildCategoryIds(cat1.id);
                        for (int c = 0; c < childIds.size(); c++) {
                            selectedIds.add(childIds.get(c));
                        }
                        // This tag is the one whose deletion is routed back through onCheckClick
                        // by the listener in init.
                        tagsView.addTag(new TagsCatLayersView.CategoryTag(cat1.id, cat1.name));
                    } else if (cat1.getItemCategoryLevelTwos() != null) {
                        for (int j = 0; j < cat1.getItemCategoryLevelTwos().length; j++) {
                            ItemCategoryLevelTwo cat2 = cat1.getItemCategoryLevelTwos()[j];
                            if (cat2.stateCheckBox.equals(CheckBoxState.checked)) {
                                selectedIds.add(cat2.id);
                                tagsView.addTag(new TagsCatLayersView.CategoryTag(cat2.id, cat2.name));
                            } else if (cat2.getItemCategoryLevelThrees() != null) {
                                for (int k = 0; k < cat2.getItemCategoryLevelThrees().length; k++) {
                                    ItemCategoryLevelThree cat3 = cat2.getItemCategoryLevelThrees()[k];
                                    if (cat3.stateCheckBox.equals(CheckBoxState.checked)) {
                                        selectedIds.add(cat3.id);
                                        tagsView.addTag(new TagsCatLayersView.CategoryTag(cat3.id, cat3.name));
                                    }

                                }
                            }

                        }
                    }
                }
            }
            //calculate weights of each part
            tagsView.drawTags();
            float weightTags, weightRecycler;
            // Weights by tag line count: no tags give 0 and 1, one line gives 0.1 and 0.9, two or
            // more lines give 0.2 and 0.8. For example, tags that wrap to two lines take a fifth
            // of the height.
            if (tagsView.getTags().size() == 0) {
                //if there is no tag
                weightTags = 0.0f;
                weightRecycler = 1.0f;
            } else {
                //if there is one tag
                if (tagsView.getLineCount() == 1) {
                    weightTags = 0.1f;
                    weightRecycler = 0.9f;
                }
                //if there are more than one tag
                else if (tagsView.getLineCount() > 1) {
                    weightTags = 0.2f;
                    weightRecycler = 0.8f;
                } else {
                    // Tags present but a line count below 1 fall back to giving the list all the
                    // space.
                    weightTags = 0.0f;
                    weightRecycler = 1.0f;
                }
            }

            //set weights
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, weightTags);
            // A height of 0 with a weight lets a vertical LinearLayout parent share the space
            // between the tag scroll view and the list in these proportions.
            scrollView.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, weightRecycler);
            layersRecycler.setLayoutParams(layoutParams2);

        } catch (Exception e) {
            System.out.println("sysosout " + e);
        }
    }

    /**
     * Replaces the rows with the level-one categories of the given city. The rows are cleared
     * before refreshTags runs, so the tags are emptied and the list gets the full height.
     */
    public void loadItems(int cityId) {
        List itemsL1 = CityLayerStore.create(getContext()).getLevelOneCategories(cityId);
        items.clear();
        refreshTags();
        for (int i = 0; i < itemsL1.size(); i++) {
            // Level-one items are registered in itemsById so that setStatusParentCat can find them
            // as parents.
            itemsById.put(((ItemCategoryLevelOne) itemsL1.get(i)).id, itemsL1.get(i));
            items.add(itemsL1.get(i));
        }

        try {
            // The adapter is null when init stopped early for lack of a stored city; init runs
            // again here with the application context.
            if (layersAdapter == null) {
                init(AppController.getInstance(), null, 0);
            }
            layersAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            System.out.println("sysosout CustomLayersComponent.initItemList " + ex);
        }

        try {
            // Tells MainActivity, through what 1 with no payload, that the list was reloaded.
            Message msg = Message.obtain(MainActivity.handler, 1, null);
            msg.sendToTarget();
        } catch (Exception ex) {
            System.out.println("sysosout Customlayerscomponenet " + ex);
            ex.printStackTrace();
        }
    }

    // view item from list was clicked

    public void onItemClick(View view, int position) {
        // The position must index items. A level-one or level-two row loads its children on the
        // first tap and expands or collapses on later taps; level two is also marked selected. A
        // level-three row is only marked selected and scrolled into view.
        if (items.get(position) instanceof ItemCategoryLevelOne) {
            ItemCategoryLevelOne catLevel1 = (ItemCategoryLevelOne) items.get(position);
            if (catLevel1.getItemCategoryLevelTwos() == null) {
                loadChildren(catLevel1, position);
            } else {
                toggleExpand(catLevel1, position);
            }
        } else if (items.get(position) instanceof ItemCategoryLevelTwo) {
            ItemCategoryLevelTwo catLevel2 = (ItemCategoryLevelTwo) items.get(position);
            catLevel2.setSelected(true);
            layersAdapter.notifyItemChanged(position);
            System.out.println("sysosout CustomLayersComponent.itemAdapterCatLayerCallBack 00000000 " + catLevel2.getItemCategoryLevelThrees());
            if (catLevel2.getItemCategoryLevelThrees() == null) {
                loadChildren(catLevel2, position);
            } else {
                toggleExpand(catLevel2, position);
            }
        } else if (items.get(position) instanceof ItemCategoryLevelThree) {
            ItemCategoryLevelThree catLevel3 = (ItemCategoryLevelThree) items.get(position);
            catLevel3.setSelected(true);
            layersAdapter.notifyItemChanged(position);
            layoutManager.scrollToPosition(position);
        }

    }

    /**
     * Toggles a row's checkbox. A level-one category goes to checked only from unchecked, so an
     * indeterminate one becomes unchecked, and the new state is pushed to all of its loaded
     * descendants. A level-two category goes to checked from unchecked or indeterminate and to
     * unchecked from checked, cascades to its level threes and then updates its parent. A
     * level-three category flips only between checked and unchecked before updating its parent.
     */
    public void onCheckClick(View view, int position) {
        if (items.get(position) instanceof ItemCategoryLevelOne) {
            ItemCategoryLevelOne catLevel1 = (ItemCategoryLevelOne) items.get(position);
            if (catLevel1.stateCheckBox.equals(CheckBoxState.unchecked)) {
                catLevel1.stateCheckBox = CheckBoxState.checked;
                if (catLevel1.getItemCategoryLevelTwos() != null) {
                    for (int i = 0; i < catLevel1.getItemCategoryLevelTwos().length; i++) {
                        catLevel1.getItemCategoryLevelTwos()[i].stateCheckBox = CheckBoxState.checked;
                        if (catLevel1.getItemCategoryLevelTwos()[i].getItemCategoryLevelThrees() != null) {
                            for (int j = 0; j < catLevel1.getItemCategoryLevelTwos()[i].getItemCategoryLevelThrees().length; j++) {
                                catLevel1.getItemCategoryLevelTwos()[i].getItemCategoryLevelThrees()[j].stateCheckBox = CheckBoxState.checked;
                            }
                        }
                    }
                }
            } else {
                catLevel1.stateCheckBox = CheckBoxState.unchecked;
                if (catLevel1.getItemCategoryLevelTwos() != null) {
                    for (int i = 0; i < catLevel1.getItemCategoryLevelTwos().length; i++) {
                        catLevel1.getItemCategoryLevelTwos()[i].stateCheckBox = CheckBoxState.unchecked;
                        if (catLevel1.getItemCategoryLevelTwos()[i].getItemCategoryLevelThrees() != null) {
                            for (int j = 0; j < catLevel1.getItemCategoryLevelTwos()[i].getItemCategoryLevelThrees().length; j++) {
                                catLevel1.getItemCategoryLevelTwos()[i].getItemCategoryLevelThrees()[j].stateCheckBox = CheckBoxState.unchecked;
                            }
                        }
                    }
                }
            }

            // A full refresh is used because descendants whose state changed may be visible
            // anywhere below this row.
            layersAdapter.notifyDataSetChanged();
        } else if (items.get(position) instanceof ItemCategoryLevelTwo) {
            ItemCategoryLevelTwo catLevel2 = (ItemCategoryLevelTwo) items.get(position);
            // An indeterminate level two counts as not fully selected, so one tap selects it
            // completely.
            if (catLevel2.stateCheckBox.equals(CheckBoxState.unchecked) || catLevel2.stateCheckBox.equals(CheckBoxState.indeterminate)) {
                catLevel2.stateCheckBox = CheckBoxState.checked;
                if (catLevel2.getItemCategoryLevelThrees() != null) {
                    for (int i = 0; i < catLevel2.getItemCategoryLevelThrees().length; i++) {
                        catLevel2.getItemCategoryLevelThrees()[i].stateCheckBox = CheckBoxState.checked;
                    }
                }
                // The level-one parent state follows from its level-two children, which
                // setStatusParentCat recounts.
                setStatusParentCat(catLevel2.parentID);
            } else if (catLevel2.stateCheckBox.equals(CheckBoxState.checked)) {
                catLevel2.stateCheckBox = CheckBoxState.unchecked;
                if (catLevel2.getItemCategoryLevelThrees() != null) {
                    for (int i = 0; i < catLevel2.getItemCategoryLevelThrees().length; i++) {
                        catLevel2.getItemCategoryLevelThrees()[i].stateCheckBox = CheckBoxState.unchecked;
                    }
                }
                setStatusParentCat(catLevel2.parentID);
            }

            layersAdapter.notifyDataSetChanged();

        } else if (items.get(position) instanceof ItemCategoryLevelThree) {
            ItemCategoryLevelThree catLevel3 = (ItemCategoryLevelThree) items.get(position);
            // An indeterminate level-three state matches neither branch and stays as it is.
            if (catLevel3.stateCheckBox.equals(CheckBoxState.unchecked)) {
                catLevel3.stateCheckBox = CheckBoxState.checked;
                setStatusParentCat(catLevel3.parentID);
            } else if (catLevel3.stateCheckBox.equals(CheckBoxState.checked)) {
                catLevel3.stateCheckBox = CheckBoxState.unchecked;
                setStatusParentCat(catLevel3.parentID);
            }
            layersAdapter.notifyDataSetChanged();
        }

        // Tags are rebuilt after every checkbox change, for any level.
        refreshTags();
    }

    /**
     * Messages with what 1 must carry an Integer city id in obj, which replaces cityId before the
     * list is reloaded; what 2 resends the selection silently. Returning false lets Handler's own
     * handleMessage run afterwards as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            cityId = (int) msg.obj;
            loadItems(cityId);
        } else if (msg.what == 2) {
            this.sendSelection(false);
        }
        return false;
    }

    //set status of parent category when check or unchecked item
    public void setStatusParentCat(int idParent) {
        // Recomputes a parent's checkbox from its children, looked up by id in itemsById; an id
        // not in the map changes nothing. The parent's child array must be loaded, which holds
        // whenever one of its children is loaded. For a level-one parent, any indeterminate child
        // makes it indeterminate; otherwise all children checked gives checked, none gives
        // unchecked, and a mix gives indeterminate.
        Object object = itemsById.get(idParent);
        if (object != null) {
            if (object instanceof ItemCategoryLevelOne) {
                ItemCategoryLevelOne categoryLevelOne = (ItemCategoryLevelOne) object;
                if (categoryLevelOne != null) {
                    int countChild = 0;
                    int countCheckedChild = 0;
                    int countIndeterminateChild = 0;
                    // With an empty child array the loop body never runs and the parent keeps its
                    // state.
                    countChild = categoryLevelOne.getItemCategoryLevelTwos().length;
                    for (int i = 0; i < categoryLevelOne.getItemCategoryLevelTwos().length; i++) {
                        if (categoryLevelOne.getItemCategoryLevelTwos()[i].stateCheckBox.equals(CheckBoxState.checked)) {
                            countCheckedChild++;
                        } else if (categoryLevelOne.getItemCategoryLevelTwos()[i].stateCheckBox.equals(CheckBoxState.indeterminate)) {
                            countIndeterminateChild++;
                        }
                        // The state is assigned again after each child, so the pass over the last
                        // child, with complete counts, decides. For example, with children
                        // checked, unchecked and checked, it ends with 2 of 3 checked, which gives
                        // indeterminate.
                        if (countIndeterminateChild > 0) {
                            categoryLevelOne.stateCheckBox = CheckBoxState.indeterminate;
                        } else {
                            if (countCheckedChild == countChild) {
                                categoryLevelOne.stateCheckBox = CheckBoxState.checked;
                            } else if (countCheckedChild == 0) {
                                categoryLevelOne.stateCheckBox = CheckBoxState.unchecked;
                            } else {
                                categoryLevelOne.stateCheckBox = CheckBoxState.indeterminate;
                            }
                        }
                    }
                }
            } else if (object instanceof ItemCategoryLevelTwo) {
                ItemCategoryLevelTwo categoryLevelTwo = (ItemCategoryLevelTwo) object;
                if (categoryLevelTwo != null) {
                    int countChild = 0;
                    int countCheckedChild = 0;
                    countChild = categoryLevelTwo.getItemCategoryLevelThrees().length;
                    for (int i = 0; i < categoryLevelTwo.getItemCategoryLevelThrees().length; i++) {
                        if (categoryLevelTwo.getItemCategoryLevelThrees()[i].stateCheckBox.equals(CheckBoxState.checked)) {
                            countCheckedChild++;
                        }
                        // Level-three children have no indeterminate case, so only the count of
                        // checked children decides: 3 of 3 gives checked, 0 gives unchecked,
                        // anything between gives indeterminate.
                        if (countCheckedChild == countChild) {
                            categoryLevelTwo.stateCheckBox = CheckBoxState.checked;
                        } else if (countCheckedChild == 0) {
                            categoryLevelTwo.stateCheckBox = CheckBoxState.unchecked;
                        } else {
                            categoryLevelTwo.stateCheckBox = CheckBoxState.indeterminate;
                        }
                    }

                    // Continues up to the level-one grandparent, so a change at level three
                    // reaches the top.
                    setStatusParentCat(categoryLevelTwo.parentID);
                }
            }
        }
    }

    // this is an adapter for listing 3 level of category
    public class LayersAdapter extends RecyclerView.Adapter<LayersAdapter.LayerViewHolder> {
        /**
         * Holds the outer items list itself, so row inserts and removals made by the outer class
         * show up here through the notify calls.
         */
        private final List<Object> items;

        public LayersAdapter(List<Object> items) {
            this.items = items;
        }


        @Override
        public LayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One row layout serves all three levels; binding shows the section for the row's
            // level.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layers_category_adapter, parent, false);

            return new LayerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CustomLayersComponent.LayersAdapter.LayerViewHolder holder, int position) {
            // Holders are recycled across levels, so each bind shows one level section and hides
            // the other two explicitly.
            if (items.get(position) instanceof ItemCategoryLevelOne) {
                ItemCategoryLevelOne catLevel1 = (ItemCategoryLevelOne) items.get(position);
                holder.wrapLevel1.setVisibility(View.VISIBLE);
                holder.wrapLevel2.setVisibility(View.GONE);
                holder.wrapLevel3.setVisibility(View.GONE);
                holder.titleLevel1.setText(catLevel1.name);
                if (catLevel1.isExpanded()) {
                    holder.expandIconLevel1.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    holder.expandIconLevel1.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
                if (catLevel1.stateCheckBox.equals(CheckBoxState.checked)) {
                    holder.checkedLevel1.setVisibility(View.VISIBLE);
                    holder.uncheckedLevel1.setVisibility(View.GONE);
                    holder.indeterminateLevel1.setVisibility(View.GONE);
                } else if (catLevel1.stateCheckBox.equals(CheckBoxState.unchecked)) {
                    holder.checkedLevel1.setVisibility(View.GONE);
                    holder.uncheckedLevel1.setVisibility(View.VISIBLE);
                    holder.indeterminateLevel1.setVisibility(View.GONE);
                } else if (catLevel1.stateCheckBox.equals(CheckBoxState.indeterminate)) {
                    holder.checkedLevel1.setVisibility(View.GONE);
                    holder.uncheckedLevel1.setVisibility(View.GONE);
                    holder.indeterminateLevel1.setVisibility(View.VISIBLE);
                }
            } else if (items.get(position) instanceof ItemCategoryLevelTwo) {
                ItemCategoryLevelTwo catLevel2 = (ItemCategoryLevelTwo) items.get(position);
                holder.wrapLevel1.setVisibility(View.GONE);
                holder.wrapLevel2.setVisibility(View.VISIBLE);
                holder.wrapLevel3.setVisibility(View.GONE);
                holder.titleLevel2.setText(catLevel2.name);
                // The level-two expand arrow appears only when the item's child field is 0.
                // Otherwise it is hidden, though onItemClick still expands the row on tap.
                if (catLevel2.child == 0) {
                    holder.expandIconLevel2.setVisibility(View.VISIBLE);
                    if (catLevel2.isExpanded()) {
                        holder.expandIconLevel2.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    } else {
                        holder.expandIconLevel2.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    }
                } else {
                    holder.expandIconLevel2.setVisibility(View.GONE);
                }
                if (catLevel2.stateCheckBox.equals(CheckBoxState.checked)) {
                    holder.checkedLevel2.setVisibility(View.VISIBLE);
                    holder.uncheckedLevel2.setVisibility(View.GONE);
                    holder.indeterminateLevel2.setVisibility(View.GONE);
                } else if (catLevel2.stateCheckBox.equals(CheckBoxState.unchecked)) {
                    holder.checkedLevel2.setVisibility(View.GONE);
                    holder.uncheckedLevel2.setVisibility(View.VISIBLE);
                    holder.indeterminateLevel2.setVisibility(View.GONE);
                } else if (catLevel2.stateCheckBox.equals(CheckBoxState.indeterminate)) {
                    holder.checkedLevel2.setVisibility(View.GONE);
                    holder.uncheckedLevel2.setVisibility(View.GONE);
                    holder.indeterminateLevel2.setVisibility(View.VISIBLE);
                }
            } else if (items.get(position) instanceof ItemCategoryLevelThree) {
                ItemCategoryLevelThree catLevel3 = (ItemCategoryLevelThree) items.get(position);
                holder.wrapLevel1.setVisibility(View.GONE);
                holder.wrapLevel2.setVisibility(View.GONE);
                holder.wrapLevel3.setVisibility(View.VISIBLE);
                holder.titleLevel3.setText(catLevel3.name);
                if (catLevel3.stateCheckBox.equals(CheckBoxState.checked)) {
                    holder.checkedLevel3.setVisibility(View.VISIBLE);
                    holder.uncheckedLevel3.setVisibility(View.GONE);
                    holder.indeterminateLevel3.setVisibility(View.GONE);
                } else if (catLevel3.stateCheckBox.equals(CheckBoxState.unchecked)) {
                    holder.checkedLevel3.setVisibility(View.GONE);
                    holder.uncheckedLevel3.setVisibility(View.VISIBLE);
                    holder.indeterminateLevel3.setVisibility(View.GONE);
                } else if (catLevel3.stateCheckBox.equals(CheckBoxState.indeterminate)) {
                    holder.checkedLevel3.setVisibility(View.GONE);
                    holder.uncheckedLevel3.setVisibility(View.GONE);
                    holder.indeterminateLevel3.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * One listener serves the whole row and the three checkbox areas; the class of the clicked
         * view chooses between a check and an expand or select action.
         */
        public class LayerViewHolder extends RecyclerView.ViewHolder implements OnClickListener {


            private RelativeLayout wrapLevel1, wrapLevel2, wrapLevel3;
            private TextView titleLevel1, titleLevel2, titleLevel3;
            private ImageView expandIconLevel1, expandIconLevel2;
            private ImageView uncheckedLevel1, checkedLevel1, indeterminateLevel1;
            private ImageView uncheckedLevel2, checkedLevel2, indeterminateLevel2;
            private ImageView uncheckedLevel3, checkedLevel3, indeterminateLevel3;
            private final LinearLayout checkboxWrapLevel1;
            private final LinearLayout checkboxWrapLevel2;
            private final LinearLayout checkboxWrapLevel3;
            private final LinearLayout areaCheckboxLevel1;
            private final LinearLayout areaCheckboxLevel2;
            private final LinearLayout areaCheckboxLevel3;

            public LayerViewHolder(View itemView) {
                super(itemView);

                // section for all level
                wrapLevel1 = (RelativeLayout) itemView.findViewById(R.id.wrap_level1);
                wrapLevel2 = (RelativeLayout) itemView.findViewById(R.id.wrap_level2);
                wrapLevel3 = (RelativeLayout) itemView.findViewById(R.id.wrap_level3);
                // find title of each section
                titleLevel1 = (TextView) itemView.findViewById(R.id.title_level1);
                titleLevel2 = (TextView) itemView.findViewById(R.id.title_level2);
                titleLevel3 = (TextView) itemView.findViewById(R.id.title_level3);
                // find expand icon for descendants
                expandIconLevel1 = (ImageView) itemView.findViewById(R.id.expand_icon_level1);
                expandIconLevel2 = (ImageView) itemView.findViewById(R.id.expand_icon_level2);
                // wrap of check box of each level
                checkboxWrapLevel1 = (LinearLayout) itemView.findViewById(R.id.wrap_level1_checkbox);
                checkboxWrapLevel2 = (LinearLayout) itemView.findViewById(R.id.wrap_level2_checkbox);
                checkboxWrapLevel3 = (LinearLayout) itemView.findViewById(R.id.wrap_level3_checkbox);

                areaCheckboxLevel1 = (LinearLayout) itemView.findViewById(R.id.area_checkbox_level1);
                areaCheckboxLevel2 = (LinearLayout) itemView.findViewById(R.id.area_checkbox_level2);
                areaCheckboxLevel3 = (LinearLayout) itemView.findViewById(R.id.area_checkbox_level3);
                //find unchecked,checked and checking state of checkboxes
                uncheckedLevel1 = (ImageView) itemView.findViewById(R.id.level1_checkbox_unchecked);
                checkedLevel1 = (ImageView) itemView.findViewById(R.id.level1_checkbox_checked);
                indeterminateLevel1 = (ImageView) itemView.findViewById(R.id.level1_checkbox_indeterminate);
                uncheckedLevel2 = (ImageView) itemView.findViewById(R.id.level2_checkbox_unchecked);
                checkedLevel2 = (ImageView) itemView.findViewById(R.id.level2_checkbox_checked);
                indeterminateLevel2 = (ImageView) itemView.findViewById(R.id.level2_checkbox_indeterminate);
                uncheckedLevel3 = (ImageView) itemView.findViewById(R.id.level3_checkbox_unchecked);
                checkedLevel3 = (ImageView) itemView.findViewById(R.id.level3_checkbox_checked);
                indeterminateLevel3 = (ImageView) itemView.findViewById(R.id.level3_checkbox_indeterminate);

                // The checkbox areas get their own listener so their taps do not also count as row
                // taps.
                itemView.setOnClickListener(this);
                areaCheckboxLevel1.setOnClickListener(this);
                areaCheckboxLevel2.setOnClickListener(this);
                areaCheckboxLevel3.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                view.setTag("handy");
                // Only the checkbox areas are LinearLayouts here, so the row's root view must not
                // be one, or row taps would be handled as checkbox taps.
                if (view instanceof LinearLayout) {
                    onCheckClick(view, getAdapterPosition());
                    System.out.println("sysosout MyViewHolder.onClick view.getClass() " + String.valueOf(view.getClass()));
                } else {
                    onItemClick(view, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Lists the search hits held in searchResults; tapping a hit expands and checks it in the
     * layer list.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
        private final List<ItemCategoryForSearchCategories> categories;

        public SearchResultAdapter(List<ItemCategoryForSearchCategories> categories) {
            this.categories = categories;
        }


        @Override
        public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_result_search_category_adapter, parent, false);

            return new SearchResultViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final SearchResultAdapter.SearchResultViewHolder holder, int position) {

            // title1 is the main line; for a level-three hit the second line joins title3 and
            // title2 with a » mark, and for other levels it shows title2 alone.
            ItemCategoryForSearchCategories item = categories.get(position);
            holder.titleText.setText(item.title1);
            if (item.level == 3) {
                holder.descText.setText(item.title3 + " » " + item.title2);
            } else {
                holder.descText.setText(item.title2);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class SearchResultViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            private TextView titleText, descText;

            public SearchResultViewHolder(View itemView) {
                super(itemView);

                titleText = (TextView) itemView.findViewById(R.id.title_cat);
                descText = (TextView) itemView.findViewById(R.id.desc_cat);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // The hit is read before clearSearch empties the list, since afterwards this
                // position no longer exists.
                expandToCategory(categories.get(getAdapterPosition()));
                clearSearch();
                // Hides the soft keyboard through the window token of the overlay, which shares
                // the window with the search field.
                InputMethodManager keyboard = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(darkLayer.getWindowToken(), 0);
            }
        }
    }

}
