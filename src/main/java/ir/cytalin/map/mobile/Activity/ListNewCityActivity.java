/*
 * Shows a two-level city tree and lets the user pick one child city. Top-level cities come from
 * CityDatabase, and a parent's children are fetched when it is first expanded. On expansion the
 * children are spliced into the flat cityItems list right after their parent, and on collapse they
 * are taken out again. A search box queries the database one second after typing stops, or at once
 * on search, and shows matches over a dark overlay. Picking a match collapses the tree and replays
 * clicks tagged "auto" so the matching parent expands and the matching child is selected. The
 * submit button saves the selected child to preferences, refreshes layers for it and finishes.
 */
package ir.cytalin.map.mobile.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import ir.cytalin.map.mobile.Model.ItemNewCityForSearchNewCity;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelOne;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelTwo;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.ItemEditViewFeatureBaseComponent;
import ir.cytalin.map.mobile.adapter.CityTreeAdapter;
import ir.cytalin.map.mobile.adapter.SearchResultsAdapter;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.CityLayerStore;

import java.util.ArrayList;
import java.util.List;

public class ListNewCityActivity extends AppCompatActivity {
    /**
     * Flat backing list of the tree adapter: ItemNewCityLevelOne parents, with each expanded
     * parent's ItemNewCityLevelTwo children placed directly after it, so list indices equal
     * adapter positions.
     */
    private List<Object> cityItems;
    private RecyclerView expandedListView;
    private RecyclerView.LayoutManager expandedLayoutManager;
    private CityTreeAdapter expandedAdapter;
    private List<ItemNewCityForSearchNewCity> searchResults;
    private RecyclerView searchResultsView;
    private ItemEditViewFeatureBaseComponent searchQueryView;
    private SearchResultsAdapter searchResultsAdapter;
    /**
     * Child row chosen last; it stays null until a child is clicked, and submit persists it.
     */
    private Object selectedItem;
    /**
     * Search hit picked last: its id2 is matched against parent ids and its id against child ids
     * during auto-selection.
     */
    private ItemNewCityForSearchNewCity selectedSearchCity;
    private android.support.v7.widget.AppCompatButton submitButton;
    /**
     * Overlay shown while search results are visible; its visibility decides whether back closes
     * the results or the screen.
     */
    private View darkLayer;

    /**
     * A parent's children are fetched on its first expansion and cached on the item, so later
     * clicks go straight to toggleExpansion. Child rows return at once because they have nothing
     * to expand.
     */
    private void loadAndExpand(Object item, int position) {
        int cityId = 0;
        if (item instanceof ItemNewCityLevelOne) {
            cityId = ((ItemNewCityLevelOne) item).id;
        } else if(item instanceof ItemNewCityLevelTwo) {
            return;
        }

        if (item instanceof ItemNewCityLevelOne) {
            ItemNewCityLevelTwo[] nCityLevelTwo = CityDatabase.getInstance(getApplicationContext()).getCitiesByParent(cityId);
            System.out.println("sysosout ListNewCityActivity.getItemsToCityList " + nCityLevelTwo.length);
            ((ItemNewCityLevelOne) item).setItemNewCityLevelTwos( nCityLevelTwo );
        }

        toggleExpansion(item, position);
    }

    /**
     * Expands a collapsed parent by inserting its children after it, or collapses an expanded one
     * by removing them. Each row change is notified individually so the adapter stays in step with
     * the list indices.
     */
    private void toggleExpansion(Object item, int position) {
        if (item instanceof ItemNewCityLevelOne) {
            if (!( (ItemNewCityLevelOne) item).isExpanded()) {
                ( (ItemNewCityLevelOne) item).setExpanded(true);
                expandedAdapter.notifyItemChanged(position);
                for (int i = 0; i < ((ItemNewCityLevelOne) item).getItemNewCityLevelTwos().length; i++) {
                    // Children fill position+1, position+2 and so on: a parent at 3 with 4
                    // children fills 4..7 and pushes every later row down by 4.
                    int insertPosition = position + i + 1;
                    cityItems.add(insertPosition, ((ItemNewCityLevelOne) item).getItemNewCityLevelTwos()[i]);

                    // Keeps only the current selection highlighted. Each inserted child is
                    // unselected unless it is the selected child. If the selection is not a child,
                    // all of them are unselected.
                    if( selectedItem != null ){
                        if( selectedItem instanceof ItemNewCityLevelTwo == false ){
                            ((ItemNewCityLevelOne) item).getItemNewCityLevelTwos()[i].setSelected( false );
                        }
                        else if( ( (ItemNewCityLevelTwo)selectedItem).id != ((ItemNewCityLevelOne) item).getItemNewCityLevelTwos()[i].id ) {
                            ((ItemNewCityLevelOne) item).getItemNewCityLevelTwos()[i].setSelected( false );
                        }
                    }

                    expandedAdapter.notifyItemInserted(insertPosition);
                }

                // Expansion triggered by a search pick: scan the list for the child whose id
                // equals the search hit's id and feed it a synthetic click tagged "auto", so it is
                // selected as if tapped. selectedSearchCity is set by the search handler before
                // that handler triggers the parent click.
                if( ((ItemNewCityLevelOne) item).auto_selected ){
                    for (int ind = 0; ind < cityItems.size(); ind++) {
                        if( cityItems.get(ind) instanceof ItemNewCityLevelTwo == false ){
                            continue;
                        }

                        ItemNewCityLevelTwo ncl2 = (ItemNewCityLevelTwo) cityItems.get(ind);
                        // Every child scanned before the match, including ones under other
                        // parents, has its expanded flag cleared.
                        ncl2.setExpanded(false);
                        int selectedSearch = selectedSearchCity.id;
                        if( ncl2.id != selectedSearch ) {
                            continue;
                        }

                        // simulate a click on the matching row
                        View tempView = new View( this );
                        tempView.setTag( "auto" );
                        CityTreeAdapter.sharedListener.onItemClick(tempView, ind );

                        // Stops at the first matching child, so the manual-scroll branch does not
                        // run.
                        return;
                    }
                }
                else {
                    // On a manual expansion, if the clicked parent sits in the lower half of the
                    // screen, scroll to reveal up to five new children. With 8 children it scrolls
                    // to position+5; with 3 children it scrolls to position+3.
                    View lChild = expandedLayoutManager.findViewByPosition(position);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    if ( lChild.getY() > height / 2) {
                        if ( ((ItemNewCityLevelOne) item).getItemNewCityLevelTwos().length > 5)
                            expandedLayoutManager.scrollToPosition(position + 5);
                        else
                            expandedLayoutManager.scrollToPosition(position + ((ItemNewCityLevelOne) item).getItemNewCityLevelTwos().length );

                    }
                }
            } else {
                ((ItemNewCityLevelOne) item).setExpanded(false);
                expandedAdapter.notifyItemChanged(position);
                // Walks backward so removing index i never shifts indices still to be visited.
                // Only children whose parentID equals this parent's id are removed, and each
                // removal is notified at its current index.
                for (int i = cityItems.size() - 1; i >= 0; i--) {
                    if( ! ( cityItems.get( i ) instanceof ItemNewCityLevelTwo ) || ((ItemNewCityLevelTwo) cityItems.get(i)).parentID != ((ItemNewCityLevelOne) item).id )
                        continue;

                    ((ItemNewCityLevelTwo)cityItems.get( i )).setExpanded( false );
                    cityItems.remove(i);
                    expandedAdapter.notifyItemRemoved(i);
                }
            }
        }
    }

    /**
     * Unhighlights every child currently in the list and refreshes only rows that actually change.
     * Children of collapsed parents are not in cityItems, so their flags are left as they are.
     */
    private void clearSelection(){
        for (int i = cityItems.size() - 1; i >= 0; i--) {
            if( ! ( cityItems.get( i ) instanceof ItemNewCityLevelTwo ) )
                continue;

            ItemNewCityLevelTwo nCity2 = (ItemNewCityLevelTwo)cityItems.get(i);
            if( ! nCity2.selected )
                continue;
            nCity2.setSelected( false );
            expandedAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Collapses the whole tree: every parent is marked collapsed, and every child is reset and
     * removed. Removal walks backward for index safety, and one full redraw follows instead of
     * per-row notices.
     */
    private void removeChildItems(){
        for (int i = cityItems.size() - 1; i >= 0; i--) {
            if( cityItems.get( i ) instanceof ItemNewCityLevelOne )
                ( (ItemNewCityLevelOne) cityItems.get( i ) ).setExpanded( false );
            if( ! ( cityItems.get( i ) instanceof ItemNewCityLevelTwo ) )
                continue;

            ItemNewCityLevelTwo nCity2 = (ItemNewCityLevelTwo)cityItems.get(i);
            nCity2.setSelected( false );
            nCity2.setExpanded( false );
            cityItems.remove(i );
        }

        expandedAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by overlay taps, back presses, empty queries and empty search results.
     */
    private void clearSearchResults() {
        searchResults.clear();
        searchResultsAdapter.notifyDataSetChanged();
        darkLayer.setVisibility(View.GONE);
    }

    public void addItem(View view) {
        for (int i = 1; i <= 10; i++) {
            cityItems.remove(i);
            expandedAdapter.notifyItemRemoved(i);
        }
    }

    public void close_activity(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses open search results; only with the overlay hidden does it leave the
        // activity.
        if (darkLayer != null && darkLayer.getVisibility() == View.VISIBLE) {
            clearSearchResults();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_new_city);
        // With no cities stored, a toast is shown and the activity finishes; the return keeps the
        // rest of onCreate from wiring views.
        int citiesCount = CityDatabase.getInstance(getApplicationContext()).countCities();
        if( citiesCount == 0 ){
            Toast.makeText(this, "\u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0628\u0633\u062a\u0647 \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //we've two adapters

        darkLayer = findViewById(R.id.dark_layer);
        darkLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchResults();
            }
        });

        searchResults = new ArrayList<>();
        searchResultsView = (RecyclerView) findViewById(R.id.result_search_new_city_recycler);
        searchResultsAdapter = new SearchResultsAdapter( searchResults);
        // A picked hit collapses the tree, then the parent whose id equals the hit's id2 receives
        // a click tagged "auto". That click expands the parent and, through auto_selected, selects
        // the matching child.
        searchResultsAdapter.setClickListener(new SearchResultsAdapter.OnSearchResultClickListener() {
            @Override
            public void onNewCityClick(View view, int position) {
                selectedSearchCity = searchResults.get(position);
                clearSearchResults();
                removeChildItems();
                //need to eliminate expanded list
                for (int i = 0; i < cityItems.size(); i++) {
                    if( ! ( cityItems.get( i ) instanceof ItemNewCityLevelOne ) )
                        continue;
                    ItemNewCityLevelOne nCity1 = ( ItemNewCityLevelOne ) cityItems.get(i);
                    nCity1.setExpanded( false );

                    int selectedSearch = selectedSearchCity.id2;
                    if( nCity1.id != selectedSearch )
                        continue;
                    view.setTag( "auto" );
                    CityTreeAdapter.sharedListener.onItemClick(view, i );
                    return;
                }
            }
        });
        RecyclerView.LayoutManager searchResultsLayoutManager =
                new LinearLayoutManager( getApplicationContext());
        searchResultsView.setLayoutManager(searchResultsLayoutManager);
        searchResultsView.setItemAnimator( new DefaultItemAnimator());
        searchResultsView.setAdapter(searchResultsAdapter);

        //------------------------------ search text view ---------------------------------//
        searchQueryView = (ItemEditViewFeatureBaseComponent) findViewById(R.id.search_query_text);
        // One handler debounces typing: each change cancels pending runs, so the query executes
        // only after 1000 ms with no further change.
        final Handler handler = new Handler();
        searchQueryView.setCallBackListenerItemFieldAddEditFeature(new ItemEditViewFeatureBaseComponent.SearchTextListener() {
            @Override
            public void onTextChanged(final String text) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (text.length() == 0) {
                            clearSearchResults();
                        } else {
                            searchResults.clear();
                            Object obj = CityDatabase.getInstance(getApplicationContext()).searchCities(text.toString());
                            // A result that is not an ItemNewCityForSearchNewCity array ends the
                            // run here.
                            if( ! ( obj instanceof ItemNewCityForSearchNewCity[] ) )
                                return;

                            if( ( (ItemNewCityForSearchNewCity[]) obj ).length == 0 ){
                                clearSearchResults();
                                return;
                            }

                            for (int i = 0; i < ((ItemNewCityForSearchNewCity[]) obj).length; i++) {
                                searchResults.add(((ItemNewCityForSearchNewCity[]) obj)[i]);
                            }

                            // The overlay appears only when at least one hit was found.
                            darkLayer.setVisibility(View.VISIBLE);
                            searchResultsAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onSearch(String text) {
                searchResults.clear();
                Object obj = CityDatabase.getInstance(getApplicationContext()).searchCities(text.toString());
                if( ! ( obj instanceof ItemNewCityForSearchNewCity[] ) )
                    return;

                if( ( (ItemNewCityForSearchNewCity[]) obj ).length == 0 ){
                    clearSearchResults();
                    return;
                }

                for (int i = 0; i < ((ItemNewCityForSearchNewCity[]) obj).length; i++) {
                    searchResults.add(((ItemNewCityForSearchNewCity[]) obj)[i]);
                }

                darkLayer.setVisibility(View.VISIBLE);
                searchResultsAdapter.notifyDataSetChanged();
            }

        });

        submitButton = (android.support.v7.widget.AppCompatButton) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press with no child chosen shows a toast and keeps the screen open.
                if( selectedItem == null && (cityItems instanceof ItemNewCityLevelTwo) == false ){
                    Toast.makeText(ListNewCityActivity.this, "\u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u0647\u0631 \u0627\u0644\u0632\u0627\u0645\u06cc \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The selection is stored under PreferenceKey.ItemSelectedNewCity, and layers are
                // refreshed for it before closing.
                SharedPreferencesManagment.saveObject(PreferenceKey.ItemSelectedNewCity, selectedItem);
                CityLayerStore.create( getApplicationContext() ).refreshLayers( selectedItem );
                finish();
            }
        });

        //------------------------------ expanded list --------------------------------------//
        //read city here
        cityItems = new ArrayList<>();
        // Only top-level cities are listed at first; children arrive through loadAndExpand.
        List<ItemNewCityLevelOne> cityLevelOne = CityDatabase.getInstance(getApplicationContext()).getTopLevelCities();
        cityItems.clear();
        for (int i = 0; i < cityLevelOne.size(); i++) {
            cityItems.add(cityLevelOne.get(i));
        }

        expandedListView = (RecyclerView) findViewById(R.id.expanded_list);
        expandedAdapter = new CityTreeAdapter( cityItems );
        // Parent clicks record whether they are synthetic, then either load and expand or toggle.
        // Child clicks replace the selection, put the city name on the submit button, highlight
        // the row and scroll to it.
        expandedAdapter.setListener(new CityTreeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if( cityItems.get(position) instanceof ItemNewCityLevelOne ) {
                    ItemNewCityLevelOne cityLevOne = (ItemNewCityLevelOne) cityItems.get(position);
                    // The reference comparison holds because the tags are set from the same "auto"
                    // literal, and Java interns string literals.
                    if( view.getTag()  == "auto" ){
                        cityLevOne.auto_selected = true;
                    }
                    else
                        cityLevOne.auto_selected = false;

                    // Null children means the parent was never loaded; an array, even an empty
                    // one, means it was already fetched.
                    if( cityLevOne.getItemNewCityLevelTwos() == null )
                        loadAndExpand(cityLevOne, position);
                    else
                        toggleExpansion( cityLevOne, position );
                }
                else if( cityItems.get(position) instanceof ItemNewCityLevelTwo ){
                        // Clearing first leaves exactly the new child highlighted among the rows
                        // in the list.
                        clearSelection();
                    ItemNewCityLevelTwo cityLevTwo = (ItemNewCityLevelTwo) cityItems.get(position);
                    selectedItem = cityLevTwo;
                    submitButton.setText("\u0627\u0646\u062a\u062e\u0627\u0628 (" + cityLevTwo.name + ")");
                    cityLevTwo.setSelected( true );
                        expandedAdapter.notifyItemChanged(position);
                    if( view.getTag()  == "auto" ){
                        cityLevTwo.auto_selected = true;
                    }
                    else
                        cityLevTwo.auto_selected = false;

                        expandedLayoutManager.scrollToPosition(position);
                    }
            }
        });
        expandedLayoutManager = new LinearLayoutManager( getApplicationContext() );
        expandedListView.setLayoutManager(expandedLayoutManager);
        expandedListView.setItemAnimator(new DefaultItemAnimator());
        expandedListView.setAdapter(expandedAdapter);
    }
}
