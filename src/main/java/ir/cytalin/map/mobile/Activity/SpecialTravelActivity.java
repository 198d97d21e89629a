/*
 * Shows travel places for a chosen state and city: a flat recommended list at the top and four
 * expandable sections, each holding two or three groups. Picking a city posts a request with code
 * "0" to fill the recommended list and empties every group. Expanding a group with no children
 * posts the same request with that group's own code, and the reply is routed by code into the
 * matching group. Each group's rows sit both in a per-group field and in its section's
 * title-to-rows map. Tapping a row opens MainActivity with the row and its whole list as extras.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.TextConverter;
import ir.cytalin.map.mobile.View.TitleFormatter;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.adapter.CitySpinnerAdapter;
import ir.cytalin.map.mobile.adapter.ExpandableCategoryAdapter;
import ir.cytalin.map.mobile.adapter.StateSpinnerAdapter;
import ir.cytalin.map.mobile.adapter.TypeAdapter;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.StateCityDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds four parallel sets of section state: a list of group titles, a map from title to rows, an
 * adapter over both, and the list view. The position of a title in its list is the group index
 * used by the expand, result and click handlers, so those three places must agree on order.
 */
public class SpecialTravelActivity extends AppCompatActivity {
    private DividerItemDecoration itemDecoration;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Backing list of recommendAdapter; setRecommendations refills this same instance in place
     * instead of assigning a new list.
     */
    private ArrayList<HashMap<String, String>> recommendList;
    /**
     * Per-group rows. Each is the same object stored under its group title in the section's
     * children map, and the show methods reassign field and map entry together, so a child click
     * sends the rows currently on screen.
     */
    private ArrayList<HashMap<String, String>> historicalList;
    private ArrayList<HashMap<String, String>> attractionList;
    private ArrayList<HashMap<String, String>> otherSiteList;
    private ArrayList<HashMap<String, String>> hotelList;
    private ArrayList<HashMap<String, String>> guesthouseList;
    private ArrayList<HashMap<String, String>> hostelList;
    private ArrayList<HashMap<String, String>> gasStationList;
    private ArrayList<HashMap<String, String>> cngStationList;
    private ArrayList<HashMap<String, String>> restaurantList;
    private ArrayList<HashMap<String, String>> parkList;
    private ArrayList<HashMap<String, String>> gardenList;
    public RecyclerView recommendedView = null;
    private TypeAdapter recommendAdapter = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Its selected item supplies the state parameter of every request.
     */
    Spinner stateSpinner;
    /**
     * Position 0 is the all-cities placeholder, which the request sends as an empty city value.
     */
    Spinner citySpinner;
    private ArrayList<String> heritageGroups;
    /**
     * Keyed by the titles in heritageGroups, so the titles must be distinct; two equal titles
     * would share one entry.
     */
    private HashMap<String, List<HashMap<String, String>>> heritageChildren;
    private ExpandableCategoryAdapter heritageAdapter;
    private ExpandableListView heritageListView;
    private ArrayList<String> hotelGroups;
    private HashMap<String, List<HashMap<String, String>>> hotelChildren;
    /**
     * Rows from the local database with id and name keys; index i matches state spinner position i
     * because the state adapter is built from this list.
     */
    ArrayList<HashMap<String, String>> stateList;
    StateCityDao locationDb;
    ArrayAdapter<HashMap<String, String>> stateAdapter;
    ArrayAdapter<HashMap<String, String>> cityAdapter;
    /**
     * Rebuilt on each state selection, with the placeholder always at index 0.
     */
    List<String> cityNames;
    private ExpandableCategoryAdapter hotelAdapter;
    private ExpandableListView hotelListView;
    private ArrayList<String> fuelGroups;
    private HashMap<String, List<HashMap<String, String>>> fuelChildren;
    private ExpandableCategoryAdapter fuelAdapter;
    private ExpandableListView fuelListView;
    private ArrayList<String> leisureGroups;
    private HashMap<String, List<HashMap<String, String>>> leisureChildren;
    private ExpandableCategoryAdapter leisureAdapter;
    private ExpandableListView leisureListView;


    /**
     * Sends one POST for the current state, city and the given code, and shows the loading
     * indicator until either the reply or the error arrives. Code "0" fills the recommended list,
     * and each of the eleven group codes fills exactly one group. Any other code is parsed but
     * changes nothing on screen. With two requests in flight, the first one to finish hides the
     * indicator.
     */
    private void fetchSpecials(final String code) {
        showProgress();
        // Endpoint is the base URL resource followed by a fixed path.
        String url = getString(R.string.base_url) + "PublicSearchMobile";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    // The raw body goes through TextConverter before parsing; Gson then expects a
                    // JSON array of flat objects whose values are strings.
                    String converted = new TextConverter().convert(response);
                    // An anonymous TypeToken subclass keeps the generic element type, which a
                    // plain class literal would lose to erasure.
                    Type type = new com.google.gson.reflect.TypeToken<List<HashMap<String, String>>>() {
                    }.getType();
                    ArrayList<HashMap<String, String>> list = new Gson().fromJson(converted, type);
                    // An empty array still goes through the dispatch below, so the group is given
                    // an empty list and its child count stays 0, which lets the next expand try
                    // again.
                    if (list.size() == 0)
                        ToastHelper.show(SpecialTravelActivity.this, "موردی یافت نشد.", "bottom");
                    // The ifs test disjoint code sets, so at most one branch runs. Example:
                    // "113170000" fails the first four tests and reaches showLeisureResults, which
                    // puts the rows into leisure group 1.
                    if (code.equals("0")) {
                        setRecommendations(list);
                    }
                    if (code.equals("111010000") || code.equals("111020000") || code.equals("111000000")) {
                        showHeritageResults(list, code);
                    }
                    if (code.equals("107010000") || code.equals("107020000") || code.equals("107030000")) {
                        showHotelResults(list, code);
                    }
                    if (code.equals("101010000") || code.equals("101020000")) {
                        showFuelResults(list, code);
                    }
                    if (code.equals("113190000") || code.equals("113170000") || code.equals("113160000")) {
                        showLeisureResults(list, code);
                    }
                } catch (Exception e) {
                    // A parse or dispatch failure is only printed: the indicator is already hidden
                    // and the lists on screen stay as they were.
                    e.printStackTrace();
                    System.out.println("syso specialtravelactivity " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicator is hidden before the toast so it never stays visible after a
                // failed request.
                hideProgress();
                ToastHelper.show(SpecialTravelActivity.this, "خطا در دریافت اطلاعات!", "bottom");
                // Volley leaves networkResponse null when no HTTP reply was received, as on a
                // timeout or lost connection, so only real replies have a status code to print.
                com.android.volley.NetworkResponse response = error.networkResponse;
                if (response != null) {
                    System.out.println(" syso specialtravelactivity " + response.statusCode);
                }
                VolleyLog.d("syso specialtravelactivity " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("op", "getSpecialsMobile");
                params.put("ostan", stateSpinner.getSelectedItem().toString());
                // Position 0 is the all-cities placeholder, so it is sent as an empty string
                // instead of its text.
                if (citySpinner.getSelectedItemPosition() > 0) {
                    params.put("shahrestan", citySpinner.getSelectedItem().toString());
                } else {
                    params.put("shahrestan", "");
                }
                params.put("code", code);
                return params;
            }
        };

        // Queued on the app-wide queue under a fixed tag; Volley delivers both listeners on the
        // main thread, where the views above are updated.
        AppController.getInstance().addToRequestQueue(request, "offerCytalin");
    }

    /**
     * Stores one heritage group's rows by code: 111010000 goes to group 0, 111020000 to group 1
     * and 111000000 to group 2. Both the field and the map entry are replaced, and the list view
     * scrolls to that group. Groups 0 and 1 are also expanded here, while group 2 is only scrolled
     * to.
     */
    private void showHeritageResults(ArrayList<HashMap<String, String>> list, String code) {
        List<String> locationListKeywords = new ArrayList<String>();
        for (HashMap<String, String> item : list) {
            locationListKeywords.add(item.get("typeName"));
        }
        if (code.equals("111010000")) {
            historicalList = list;
            heritageChildren.put(heritageGroups.get(0), list);
            heritageListView.expandGroup(0);
            heritageListView.smoothScrollToPositionFromTop(0, 0, 500);
        } else if (code.equals("111020000")) {
            attractionList = list;
            heritageChildren.put(heritageGroups.get(1), list);
            heritageListView.expandGroup(1);
            heritageListView.smoothScrollToPositionFromTop(1, 0, 500);
        } else if (code.equals("111000000")) {
            otherSiteList = list;
            heritageChildren.put(heritageGroups.get(2), list);
            heritageListView.smoothScrollToPositionFromTop(2, 0, 500);
        }
        // Redraws the section after its map entry changed.
        heritageAdapter.notifyDataSetChanged();
    }

    /**
     * Copies each row into the existing recommendList so the adapter's list object stays the same,
     * then redraws it.
     */
    private void setRecommendations(List<HashMap<String, String>> list) {
        recommendList.clear();
        for (HashMap<String, String> item : list) {
            recommendList.add(item);
        }
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Same routing as the heritage method: 107010000, 107020000 and 107030000 fill hotel groups 0,
     * 1 and 2, with field and map entry replaced together.
     */
    private void showHotelResults(ArrayList<HashMap<String, String>> list, String code) {
        List<String> locationListKeywords = new ArrayList<String>();
        for (HashMap<String, String> item : list) {
            locationListKeywords.add(item.get("typeName"));
        }
        if (code.equals("107010000")) {
            hotelList = list;
            hotelChildren.put(hotelGroups.get(0), list);
            hotelListView.smoothScrollToPositionFromTop(0, 0, 500);
        } else if (code.equals("107020000")) {
            guesthouseList = list;
            hotelChildren.put(hotelGroups.get(1), list);
            hotelListView.smoothScrollToPositionFromTop(1, 0, 500);
        } else if (code.equals("107030000")) {
            hostelList = list;
            hotelChildren.put(hotelGroups.get(2), list);
            hotelListView.smoothScrollToPositionFromTop(2, 0, 500);
        }
        hotelAdapter.notifyDataSetChanged();
    }

    /**
     * Only two codes exist here, matching the two fuel groups: 101010000 fills group 0 and
     * 101020000 fills group 1.
     */
    private void showFuelResults(ArrayList<HashMap<String, String>> list, String code) {
        List<String> locationListKeywords = new ArrayList<String>();
        for (HashMap<String, String> item : list) {
            locationListKeywords.add(item.get("typeName"));
        }
        if (code.equals("101010000")) {
            gasStationList = list;
            fuelChildren.put(fuelGroups.get(0), list);
            fuelListView.smoothScrollToPositionFromTop(0, 0, 500);
        } else if (code.equals("101020000")) {
            cngStationList = list;
            fuelChildren.put(fuelGroups.get(1), list);
            fuelListView.smoothScrollToPositionFromTop(1, 0, 500);
        }
        fuelAdapter.notifyDataSetChanged();
    }

    /**
     * Codes 113190000, 113170000 and 113160000 fill leisure groups 0, 1 and 2 in that order.
     */
    private void showLeisureResults(ArrayList<HashMap<String, String>> list, String code) {
        List<String> locationListKeywords = new ArrayList<String>();
        for (HashMap<String, String> item : list) {
            locationListKeywords.add(item.get("typeName"));
        }
        if (code.equals("113190000")) {
            restaurantList = list;
            leisureChildren.put(leisureGroups.get(0), list);
            leisureListView.smoothScrollToPositionFromTop(0, 0, 500);
        } else if (code.equals("113170000")) {
            parkList = list;
            leisureChildren.put(leisureGroups.get(1), list);
            leisureListView.smoothScrollToPositionFromTop(1, 0, 500);
        } else if (code.equals("113160000")) {
            gardenList = list;
            leisureChildren.put(leisureGroups.get(2), list);
            leisureListView.smoothScrollToPositionFromTop(2, 0, 500);
        }
        leisureAdapter.notifyDataSetChanged();
    }

    /**
     * Presets the state spinner from the saved current_state name. An empty or missing value
     * leaves the spinner at its default selection.
     */
    private void restoreSelectedState() {
        String current_state = SharedPreferencesManagment.getString(getBaseContext(), "current_state", "");
        if (!current_state.equals("")) {
            // The DAO's id for that name must parse as an integer, or Integer.valueOf throws here.
            int stateId = Integer.valueOf(locationDb.getStateIdByName(current_state));
            // Scans every row without breaking, so the last row with a matching id wins. When no
            // row matches, the selection is left unchanged.
            for (int i = 0; i < stateList.size(); i++) {
                HashMap<String, String> row = stateList.get(i);
                int id = Integer.valueOf(row.get("id"));
                if (stateId == id)
                    stateSpinner.setSelection(i);
            }
        }
    }

    private void showProgress() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Empties every group of every section and collapses them all, so the next expand of any group
     * sees zero children and fetches for the new location. The show methods replace map entries
     * instead of adding to them, so one empty list can be shared by all entries and still stays
     * empty.
     */
    private void clearAllResults() {
        //Heritage expandable section
        ArrayList<HashMap<String, String>> emptyList = new ArrayList<HashMap<String, String>>();
        heritageChildren.put(heritageGroups.get(0), emptyList);
        heritageChildren.put(heritageGroups.get(1), emptyList);
        heritageChildren.put(heritageGroups.get(2), emptyList);
        heritageAdapter.notifyDataSetChanged();
        // Collapsing follows the notify so the adapter already reports the empty groups.
        int numberOfGroups = heritageAdapter.getGroupCount();
        for (int i = 0; i < numberOfGroups; i++) {
            heritageListView.collapseGroup(i);
        }
        //Hotel expandable section
        hotelChildren.put(hotelGroups.get(0), emptyList);
        hotelChildren.put(hotelGroups.get(1), emptyList);
        hotelChildren.put(hotelGroups.get(2), emptyList);
        hotelAdapter.notifyDataSetChanged();
        numberOfGroups = hotelAdapter.getGroupCount();
        for (int i = 0; i < numberOfGroups; i++) {
            hotelListView.collapseGroup(i);
        }
        //Fuel expandable section
        fuelChildren.put(fuelGroups.get(0), emptyList);
        fuelChildren.put(fuelGroups.get(1), emptyList);
        fuelAdapter.notifyDataSetChanged();
        numberOfGroups = fuelAdapter.getGroupCount();
        for (int i = 0; i < numberOfGroups; i++) {
            fuelListView.collapseGroup(i);
        }
        //Leisure expandable section
        leisureChildren.put(leisureGroups.get(0), emptyList);
        leisureChildren.put(leisureGroups.get(1), emptyList);
        leisureChildren.put(leisureGroups.get(2), emptyList);
        leisureAdapter.notifyDataSetChanged();
        numberOfGroups = leisureAdapter.getGroupCount();
        for (int i = 0; i < numberOfGroups; i++) {
            leisureListView.collapseGroup(i);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_travel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's own up arrow and title are turned off; the back image and title text view
        // below take their place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Used for the state list, city names per state, and the name-to-id lookup in
        // restoreSelectedState.
        locationDb = new StateCityDao(this);

        TextView title_textView = (TextView) findViewById(R.id.title_bar);
        title_textView.setText(TitleFormatter.format("ویژه سفر (نوروز 96)"));
        stateSpinner = (Spinner) findViewById(R.id.state);
        // Must be loaded before the adapter is built and before restoreSelectedState scans it.
        stateList = locationDb.getAllStates();
        List<String> statelistKeywords = new ArrayList<String>();
        for (HashMap<String, String> map : stateList) {
            statelistKeywords.add(map.get("name"));
        }
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.material_design_ball_pulse_loader_progress);
        stateAdapter = new StateSpinnerAdapter(this, R.layout.spinner_row, R.id.spinner_row_textView, stateList, statelistKeywords);
        stateSpinner.setAdapter(stateAdapter);
        citySpinner = (Spinner) findViewById(R.id.city);
        // On each state change the city adapter is rebuilt, which resets the city selection to the
        // placeholder. The city listener below is the only place that calls fetchSpecials with
        // code "0".
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedState_text = (String) parent.getItemAtPosition(position);
                // Spinner position doubles as the index into stateList, since the adapter was
                // built from that list.
                String stateId = stateList.get(position).get("id");
                List<String> citylist = locationDb.getCityNamesByState(stateId);
                cityNames = new ArrayList<String>();
                cityNames.clear();
                // Placeholder first, so city positions greater than 0 are real cities.
                cityNames.add("--همه شهرها--");
                for (String item : citylist) {
                    cityNames.add(item);
                }
                cityAdapter = new CitySpinnerAdapter(SpecialTravelActivity.this, R.layout.spinner_row, R.id.spinner_row_textView, cityNames);
                citySpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // clearAllResults touches only the four sections, not the recommended list, and
                // the fetch reply arrives later on the main thread. Swapping these two calls would
                // therefore give the same screen.
                fetchSpecials("0");
                clearAllResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        layoutManager = new LinearLayoutManager(getApplicationContext());
        recommendedView = (RecyclerView) findViewById(R.id.recommended_cytalin);
        RecyclerView.ItemAnimator itemAnimator = recommendedView.getItemAnimator();
        if (itemAnimator instanceof DefaultItemAnimator)
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(true);
        // Divider direction follows the layout manager's orientation, which is vertical by
        // default.
        itemDecoration = new DividerItemDecoration(recommendedView.getContext(), layoutManager.getOrientation());
        recommendedView.addItemDecoration(itemDecoration);
        recommendedView.setLayoutManager(layoutManager);
        recommendedView.setItemAnimator(new DefaultItemAnimator());
        recommendList = new ArrayList<HashMap<String, String>>();
        recommendAdapter = new TypeAdapter(this, recommendList);
        recommendedView.setAdapter(recommendAdapter); // set adapter on RecyclerView
        // Sends the tapped item and the whole recommended list; HashMap and ArrayList are
        // Serializable, which putExtra needs here.
        recommendAdapter.setClickListener(new TypeAdapter.OnTypeClickListener() {
            @Override
            public void onTypeClick(HashMap<String, String> item) {
                Intent intent = new Intent(SpecialTravelActivity.this, MainActivity.class);
                intent.putExtra("recommend_item", item);
                intent.putExtra("list_recommend", recommendList);
                startActivity(intent);
            }
        });

        // Must come after the state adapter is set. The spinner reports the selection later, once
        // onCreate has returned, by which time the group maps that clearAllResults uses have been
        // built below.
        restoreSelectedState();

        // Order fixes the group indices 0, 1 and 2 used by the expand, result and click handlers.
        heritageGroups = new ArrayList<>();
        heritageGroups.add("آثار باستانی");
        heritageGroups.add("جاذبه گردشگری");
        heritageGroups.add("سایر اماکن تاریخی و توریستی");
        //Create a HashMap to create a List for each Group
        heritageChildren = new HashMap<String, List<HashMap<String, String>>>();

        historicalList = new ArrayList<HashMap<String, String>>();
        attractionList = new ArrayList<HashMap<String, String>>();
        otherSiteList = new ArrayList<HashMap<String, String>>();

        // The same list objects are stored in the fields and in the map, so the two start out in
        // step.
        heritageChildren.put(heritageGroups.get(0), historicalList);
        heritageChildren.put(heritageGroups.get(1), attractionList);
        heritageChildren.put(heritageGroups.get(2), otherSiteList);

        heritageListView = (ExpandableListView) findViewById(R.id.BastaniExpandableListView);
        heritageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow NestedScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // Handle ListView touch events.
                return false;
            }
        });
        heritageAdapter = new ExpandableCategoryAdapter(this, heritageGroups, heritageChildren);
        heritageListView.setAdapter(heritageAdapter);
        // Loads lazily: a group is fetched only when it opens with no children. A group that
        // already has rows shows the rows it holds, and an empty reply leaves the count at 0, so
        // every later expand fetches again.
        heritageListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int itemCount = heritageAdapter.getChildrenCount(groupPosition);
                if (itemCount == 0) {
                    switch (groupPosition) {
                        case 0:
                            fetchSpecials("111010000");
                            break;
                        case 1:
                            fetchSpecials("111020000");
                            break;
                        case 2:
                            fetchSpecials("111000000");
                            break;
                    }
                }
            }
        });
        heritageListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The cast expects each child view's tag to be the row map for that child.
                HashMap<String, String> recommend = (HashMap<String, String>) view.getTag();
                Intent intent = new Intent(SpecialTravelActivity.this, MainActivity.class);
                intent.putExtra("recommend_item", recommend);
                ArrayList<HashMap<String, String>> list = null;
                if (groupPosition == 0) {
                    list = historicalList;
                } else if (groupPosition == 1) {
                    list = attractionList;
                } else if (groupPosition == 2) {
                    list = otherSiteList;
                }
                // Sends the full list of the tapped group, so the next screen receives all its
                // siblings as well as the tapped row.
                intent.putExtra("list_recommend", list);
                startActivity(intent);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        hotelGroups = new ArrayList<>();
        hotelGroups.add("هتل");
        hotelGroups.add("مهمانسرا");
        hotelGroups.add("مهمانپذیر");
        //Create a HashMap to create a List for each Group
        hotelChildren = new HashMap<String, List<HashMap<String, String>>>();

        hotelList = new ArrayList<HashMap<String, String>>();
        guesthouseList = new ArrayList<HashMap<String, String>>();
        hostelList = new ArrayList<HashMap<String, String>>();

        hotelChildren.put(hotelGroups.get(0), hotelList);
        hotelChildren.put(hotelGroups.get(1), guesthouseList);
        hotelChildren.put(hotelGroups.get(2), hostelList);

        // Same setup as the heritage section, with its own title list, children map and adapter.
        hotelListView = (ExpandableListView) findViewById(R.id.AmakeneEghamatiExpandableListView);
        hotelListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow NestedScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // Handle ListView touch events.
                return false;
            }
        });
        hotelAdapter = new ExpandableCategoryAdapter(this, hotelGroups, hotelChildren);
        hotelListView.setAdapter(hotelAdapter);
        // Group 0, 1 and 2 fetch 107010000, 107020000 and 107030000, matching the routing in
        // showHotelResults.
        hotelListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int itemCount = hotelAdapter.getChildrenCount(groupPosition);
                if (itemCount == 0) {
                    switch (groupPosition) {
                        case 0:
                            fetchSpecials("107010000");
                            break;
                        case 1:
                            fetchSpecials("107020000");
                            break;
                        case 2:
                            fetchSpecials("107030000");
                            break;
                    }
                }
            }
        });
        hotelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Same tag contract as the heritage rows: the child view's tag must be its row
                // map.
                HashMap<String, String> recommend = (HashMap<String, String>) view.getTag();
                Intent intent = new Intent(SpecialTravelActivity.this, MainActivity.class);
                intent.putExtra("recommend_item", recommend);
                ArrayList<HashMap<String, String>> list = null;
                if (groupPosition == 0) {
                    list = hotelList;
                } else if (groupPosition == 1) {
                    list = guesthouseList;
                } else if (groupPosition == 2) {
                    list = hostelList;
                }
                intent.putExtra("list_recommend", list);
                startActivity(intent);
                return false;
            }
        });

        // Two groups only, so the expand and click handlers have just cases 0 and 1.
        fuelGroups = new ArrayList<>();
        fuelGroups.add("پمپ بنزین");
        fuelGroups.add("پمپ گاز");
        //Create a HashMap to create a List for each Group
        fuelChildren = new HashMap<String, List<HashMap<String, String>>>();
        gasStationList = new ArrayList<HashMap<String, String>>();
        cngStationList = new ArrayList<HashMap<String, String>>();

        fuelChildren.put(fuelGroups.get(0), gasStationList);
        fuelChildren.put(fuelGroups.get(1), cngStationList);

        fuelListView = (ExpandableListView) findViewById(R.id.JayegaheSiukhtExpandableListView);
        fuelListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow NestedScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // Handle ListView touch events.
                return false;
            }
        });
        fuelAdapter = new ExpandableCategoryAdapter(this, fuelGroups, fuelChildren);
        fuelListView.setAdapter(fuelAdapter);
        // Group 0 fetches 101010000 and group 1 fetches 101020000, matching showFuelResults.
        fuelListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int itemCount = fuelAdapter.getChildrenCount(groupPosition);
                if (itemCount == 0) {
                    switch (groupPosition) {
                        case 0:
                            fetchSpecials("101010000");
                            break;
                        case 1:
                            fetchSpecials("101020000");
                            break;
                    }
                }
            }
        });
        fuelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                HashMap<String, String> recommend = (HashMap<String, String>) view.getTag();
                Intent intent = new Intent(SpecialTravelActivity.this, MainActivity.class);
                intent.putExtra("recommend_item", recommend);
                ArrayList<HashMap<String, String>> list = null;
                if (groupPosition == 0) {
                    list = gasStationList;
                } else if (groupPosition == 1) {
                    list = cngStationList;
                }
                intent.putExtra("list_recommend", list);
                startActivity(intent);
                return false;
            }
        });

        // Group order here must match the code order in showLeisureResults.
        leisureGroups = new ArrayList<>();
        leisureGroups.add("رستوران");
        leisureGroups.add("پارک");
        leisureGroups.add("بوستان");
        //Create a HashMap to create a List for each Group
        leisureChildren = new HashMap<String, List<HashMap<String, String>>>();
        restaurantList = new ArrayList<HashMap<String, String>>();
        parkList = new ArrayList<HashMap<String, String>>();
        gardenList = new ArrayList<HashMap<String, String>>();

        leisureChildren.put(leisureGroups.get(0), restaurantList);
        leisureChildren.put(leisureGroups.get(1), parkList);
        leisureChildren.put(leisureGroups.get(2), gardenList);

        leisureListView = (ExpandableListView) findViewById(R.id.ParkVaResturanExpandableListView);
        leisureListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow NestedScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // Handle ListView touch events.
                return false;
            }
        });
        leisureAdapter = new ExpandableCategoryAdapter(this, leisureGroups, leisureChildren);
        leisureListView.setAdapter(leisureAdapter);
        // Group 0, 1 and 2 fetch 113190000, 113170000 and 113160000 respectively.
        leisureListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int itemCount = leisureAdapter.getChildrenCount(groupPosition);
                if (itemCount == 0) {
                    switch (groupPosition) {
                        case 0:
                            fetchSpecials("113190000");
                            break;
                        case 1:
                            fetchSpecials("113170000");
                            break;
                        case 2:
                            fetchSpecials("113160000");
                            break;
                    }
                }
            }
        });
        // Picks the list for the tapped leisure group in the same 0 to 2 order as its titles.
        leisureListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                HashMap<String, String> recommend = (HashMap<String, String>) view.getTag();
                Intent intent = new Intent(SpecialTravelActivity.this, MainActivity.class);
                intent.putExtra("recommend_item", recommend);
                ArrayList<HashMap<String, String>> list = null;
                if (groupPosition == 0) {
                    list = restaurantList;
                } else if (groupPosition == 1) {
                    list = parkList;
                } else if (groupPosition == 2) {
                    list = gardenList;
                }
                intent.putExtra("list_recommend", list);
                startActivity(intent);
                return false;
            }
        });

        // A view's height is 0 until its first layout pass, so the read is pushed back by a fixed
        // 1000 ms, enough for the container to be measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayoutInNestedScrollView = (RelativeLayout) findViewById(R.id.relativeLayoutInNestedScrollView);
                View viewInRelativeLayoutInNestedScrollViewLeft = findViewById(R.id.viewInRelativeLayoutInNestedScrollViewLeft);
                ViewGroup.LayoutParams paramsViewInRelativeLayoutInNestedScrollViewLeft = viewInRelativeLayoutInNestedScrollViewLeft.getLayoutParams();
                // Both side views take the container's measured height at that moment; later size
                // changes are not followed.
                paramsViewInRelativeLayoutInNestedScrollViewLeft.height = relativeLayoutInNestedScrollView.getHeight();
                viewInRelativeLayoutInNestedScrollViewLeft.setLayoutParams(paramsViewInRelativeLayoutInNestedScrollViewLeft);
                View viewInRelativeLayoutInNestedScrollViewRight = findViewById(R.id.viewInRelativeLayoutInNestedScrollViewRight);
                ViewGroup.LayoutParams paramsViewInRelativeLayoutInNestedScrollViewRight = viewInRelativeLayoutInNestedScrollViewRight.getLayoutParams();
                paramsViewInRelativeLayoutInNestedScrollViewRight.height = relativeLayoutInNestedScrollView.getHeight();
                viewInRelativeLayoutInNestedScrollViewRight.setLayoutParams(paramsViewInRelativeLayoutInNestedScrollViewRight);
            }
        }, 1000);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
