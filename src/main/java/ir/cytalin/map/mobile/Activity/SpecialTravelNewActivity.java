/*
 * Shows places for a chosen province and city in an expandable list, with the place kinds split
 * into five categories of one to three groups each. Picking a province fills the city spinner, and
 * picking a city empties every cached group list and rebuilds the current category. showCategory
 * builds the groups. Expanding a group either re-shows its cached list or posts a search to the
 * server with that group's numeric code, and fetchSpecials passes the parsed reply to
 * storeResults. groupChildren is shared by these methods and doubles as a marker for which
 * category build a reply belongs to. Tapping an item opens MainActivity with that item and its
 * whole group list.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.CustomTextView;
import ir.cytalin.map.mobile.Util.TextConverter;
import ir.cytalin.map.mobile.View.TitleFormatter;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.adapter.CitySpinnerAdapter;
import ir.cytalin.map.mobile.adapter.ExpandableCategoryAdapter;
import ir.cytalin.map.mobile.adapter.StateSpinnerAdapter;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.StateCityDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each group in the list needs its category key, its group position, its list field and its server
 * code to line up in showCategory, both listeners, and storeResults, so all of these must change
 * together.
 */
public class SpecialTravelNewActivity extends AppCompatActivity {

    /**
     * Local lookup of provinces and cities, used to fill both spinners and to map a stored
     * province name to its id.
     */
    StateCityDao locationRepository;
    /**
     * Province rows as maps with at least "id" and "name". Spinner positions index straight into
     * this list because the state adapter is built from it.
     */
    ArrayList<HashMap<String, String>> stateList;
    /**
     * City names for the chosen province, with an all-cities placeholder at index 0.
     */
    List<String> cityNames;

    private AVLoadingIndicatorView loadingIndicator;

    Spinner stateSpinner;
    Spinner citySpinner;
    ArrayAdapter<HashMap<String, String>> cityAdapter;
    ArrayAdapter<HashMap<String, String>> stateAdapter;

    /**
     * Per-group caches of server rows, one list per group. An empty list means the group has not
     * been loaded for the current city, so the next expand fetches it. storeResults may swap a
     * field for the fetched list.
     */
    private ArrayList<HashMap<String, String>> pishnehadList;
    private ArrayList<HashMap<String, String>> historicSiteList;
    private ArrayList<HashMap<String, String>> attractionList;
    private ArrayList<HashMap<String, String>> otherHistoricList;
    private ArrayList<HashMap<String, String>> hotelList;
    private ArrayList<HashMap<String, String>> guestHouseList;
    private ArrayList<HashMap<String, String>> hostelList;
    private ArrayList<HashMap<String, String>> sukhtBuildingList;
    private ArrayList<HashMap<String, String>> sukhtAreaList;
    private ArrayList<HashMap<String, String>> restaurantList;
    private ArrayList<HashMap<String, String>> parkList;
    private ArrayList<HashMap<String, String>> gardenList;


    private ExpandableListView expandableListView;
    private ExpandableCategoryAdapter expandableAdapter;

    private CustomTextView titleText;
    private ImageView iconImage;

    /**
     * Category key of the card last tapped. The city spinner listener uses it to rebuild the same
     * category after the location changes.
     */
    private String selectedCategory;

    private CustomTextView asareBastaniText;
    private CustomTextView pishnehadText;
    private CustomTextView amakenEghamatiText;
    private CustomTextView parkVaResturanText;
    private CustomTextView jayegahSukhtText;
    private CardView pishnehadCard;

    /**
     * Group title to child rows, rebuilt as a new map on every showCategory call. fetchSpecials
     * compares this reference to tell whether a reply is stale.
     */
    private HashMap<String, List<HashMap<String, String>>> groupChildren;
    /**
     * Group titles in display order. Index i here is group position i in the expand and
     * child-click listeners.
     */
    private ArrayList<String> groupTitles;

    public RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;


    /**
     * Builds the group titles and child map for one category key, binds a fresh adapter and
     * listeners to the list view, and for the single-group category opens that group right away.
     * An unknown key leaves both collections empty, so the list shows nothing.
     */
    private void showCategory(String category) {

        // Fresh instances are needed here, because fetchSpecials uses a change of the
        // groupChildren reference to drop replies meant for an earlier build.
        groupTitles = new ArrayList<>();
        groupChildren = new HashMap<>();

        if(category.equals("pishnehad_cytalin")) {

            groupTitles.add("پیشنهاد راهیاب");
            groupChildren.put(groupTitles.get(0), pishnehadList);

        } else if(category.equals("jayegah_sukht")) {

            groupTitles.add("پمپ بنزین");
            groupTitles.add("پمپ گاز");
            groupChildren.put(groupTitles.get(0), sukhtBuildingList);
            groupChildren.put(groupTitles.get(1), sukhtAreaList);

        } else if(category.equals("park_resturan")) {

            groupTitles.add("رستوران");
            groupTitles.add("پارک");
            groupTitles.add("بوستان");
            groupChildren.put(groupTitles.get(0), restaurantList);
            groupChildren.put(groupTitles.get(1), parkList);
            groupChildren.put(groupTitles.get(2), gardenList);

        } else if(category.equals("amaken_eghamati")) {

            groupTitles.add("هتل");
            groupTitles.add("مهمانسرا");
            groupTitles.add("مهمانپذیر");
            groupChildren.put(groupTitles.get(0), hotelList);
            groupChildren.put(groupTitles.get(1), guestHouseList);
            groupChildren.put(groupTitles.get(2), hostelList);

        } else if(category.equals("asare_bastani")) {

            groupTitles.add("آثار باستانی");
            groupTitles.add("جاذبه گردشگری");
            groupTitles.add("سایر اماکن تاریخی و توریستی");
            groupChildren.put(groupTitles.get(0), historicSiteList);
            groupChildren.put(groupTitles.get(1), attractionList);
            groupChildren.put(groupTitles.get(2), otherHistoricList);

        }

        // The view is looked up again and given a new adapter on each call, so listeners from an
        // earlier category are replaced, not stacked.
        expandableListView = null;
        expandableListView = (ExpandableListView) findViewById(R.id.ContentRecyclerView);
        // The adapter is handed groupTitles and groupChildren, and storeResults later edits
        // groupChildren before calling notifyDataSetChanged on this adapter.
        expandableAdapter = new ExpandableCategoryAdapter(this, groupTitles, groupChildren);
        expandableListView.setAdapter(expandableAdapter);

        // on expand, reuse the cached items of the group or load them from the server
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The `category` captured here is the one this build was made for, not
                // selectedCategory, so the listener stays consistent with the groups it was bound
                // to.
                if(category.equals("pishnehad_cytalin")) {

                    switch (groupPosition){
                        case 0:
                            // A non-empty cache is re-published without a request. An empty one is
                            // fetched, so a group whose last fetch returned nothing is asked for
                            // again on every expand.
                            if(pishnehadList.size()>0){
                                storeResults(pishnehadList,"0");
                            }else{
                                fetchSpecials("0");
                            }
                            break;
                    }

                } else if(category.equals("jayegah_sukht")) {

                    // For example, expanding position 1 here with an empty sukhtAreaList calls
                    // fetchSpecials("101020000"). A non-empty reply then goes to storeResults,
                    // which puts it under groupTitles.get(1).
                    switch (groupPosition){
                        case 0:
                            if(sukhtBuildingList.size()>0){
                                storeResults(sukhtBuildingList,"101010000");
                            }else{
                                fetchSpecials("101010000");
                            }
                            break;
                        case 1:
                            if(sukhtAreaList.size()>0){
                                storeResults(sukhtAreaList,"101020000");
                            }else{
                                fetchSpecials("101020000");
                            }
                            break;
                    }

                } else if(category.equals("park_resturan")) {

                    switch (groupPosition){
                        case 0:
                            if(restaurantList.size()>0){
                                storeResults(restaurantList,"113190000");
                            }else{
                                fetchSpecials("113190000");
                            }
                            break;
                        case 1:
                            if(parkList.size()>0){
                                storeResults(parkList,"113170000");
                            }else{
                                fetchSpecials("113170000");
                            }
                            break;
                        case 2:
                            if(gardenList.size()>0){
                                storeResults(gardenList,"113160000");
                            }else{
                                fetchSpecials("113160000");
                            }
                            break;
                    }

                } else if(category.equals("amaken_eghamati")) {

                    switch (groupPosition){
                        case 0:
                            if(hotelList.size()>0){
                                storeResults(hotelList,"107010000");
                            }else{
                                fetchSpecials("107010000");
                            }
                            break;
                        case 1:
                            if(guestHouseList.size()>0){
                                storeResults(guestHouseList,"107020000");
                            }else{
                                fetchSpecials("107020000");
                            }
                            break;
                        case 2:
                            if(hostelList.size()>0){
                                storeResults(hostelList,"107030000");
                            }else{
                                fetchSpecials("107030000");
                            }
                            break;
                    }

                } else if(category.equals("asare_bastani")) {

                    switch (groupPosition){
                        case 0:
                            if(historicSiteList.size()>0){
                                storeResults(historicSiteList,"111010000");
                            }else{
                                fetchSpecials("111010000");
                            }
                            break;
                        case 1:
                            if(attractionList.size()>0){
                                storeResults(attractionList,"111020000");
                            }else{
                                fetchSpecials("111020000");
                            }
                            break;
                        case 2:
                            if(otherHistoricList.size()>0){
                                storeResults(otherHistoricList,"111000000");
                            }else{
                                fetchSpecials("111000000");
                            }
                            break;
                    }
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row view's tag is expected to hold the tapped item's map, and it is passed
                // on as "recommend_item".
                HashMap<String, String> map = (HashMap<String, String>) v.getTag();
                Intent intent = new Intent(SpecialTravelNewActivity.this, MainActivity.class);
                intent.putExtra("recommend_item", map);
                // The whole group list is sent along with the item. It stays null if the group
                // position matches no branch.
                ArrayList<HashMap<String, String>> list = null;

                // The same category and position mapping as in the expand listener picks the field
                // that now holds the group's rows, including a list just swapped in by
                // storeResults.
                if(category.equals("pishnehad_cytalin")) {
                    list = pishnehadList;
                } else if(category.equals("jayegah_sukht")) {
                    if(groupPosition==0){
                        list = sukhtBuildingList;
                    }else if(groupPosition==1){
                        list = sukhtAreaList;
                    }
                } else if(category.equals("park_resturan")) {
                    if(groupPosition==0){
                        list = restaurantList;
                    }else if(groupPosition==1){
                        list = parkList;
                    }else if(groupPosition==2){
                        list = gardenList;
                    }
                } else if(category.equals("amaken_eghamati")) {
                    if(groupPosition==0){
                        list = hotelList;
                    }else if(groupPosition==1){
                        list = guestHouseList;
                    }else if(groupPosition==2){
                        list = hostelList;
                    }
                } else if(category.equals("asare_bastani")) {
                    if(groupPosition==0){
                        list = historicSiteList;
                    }else if(groupPosition==1){
                        list = attractionList;
                    }else if(groupPosition==2){
                        list = otherHistoricList;
                    }
                }

                intent.putExtra("list_recommend", list);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list view's default
                // child-click handling still runs after the activity is started.
                return false;
            }
        });

        // expandGroup also runs the expand listener, so building the single-group category loads
        // or re-shows its rows without a tap.
        if(category.equals("pishnehad_cytalin")) {
            expandableListView.expandGroup(0);
        }
    }

    /**
     * Maps a server code to its list field and group index, stores the list in both, and redraws.
     * The group index must exist in the current groupTitles, so it is only called while the code's
     * category is the one shown. Codes that match no branch change nothing except the redraw.
     */
    private void storeResults(ArrayList<HashMap<String, String>> list, String key) {

        // Each branch's index must match the title order written in showCategory. For example,
        // "107030000" is stored at index 2 because the third title added for amaken_eghamati maps
        // to hostelList.
        if (key.equals("0")) {
            pishnehadList = list;
            groupChildren.put(groupTitles.get(0), list);

        } else if (key.equals("111010000")) {
            historicSiteList = list;
            groupChildren.put(groupTitles.get(0), list);

        } else if (key.equals("111020000")) {
            attractionList = list;
            groupChildren.put(groupTitles.get(1), list);

        } else if (key.equals("111000000")) {
            otherHistoricList = list;
            groupChildren.put(groupTitles.get(2), list);

        } else if (key.equals("107010000")) {
            hotelList = list;
            groupChildren.put(groupTitles.get(0), list);

        } else if (key.equals("107020000")) {
            guestHouseList = list;
            groupChildren.put(groupTitles.get(1), list);

        } else if (key.equals("107030000")) {
            hostelList = list;
            groupChildren.put(groupTitles.get(2), list);

        } else if (key.equals("101010000")) {
            sukhtBuildingList = list;
            groupChildren.put(groupTitles.get(0), list);

        } else if (key.equals("101020000")) {
            sukhtAreaList = list;
            groupChildren.put(groupTitles.get(1), list);

        } else if (key.equals("113190000")) {
            restaurantList = list;
            groupChildren.put(groupTitles.get(0), list);

        } else if (key.equals("113170000")) {
            parkList = list;
            groupChildren.put(groupTitles.get(1), list);

        } else if (key.equals("113160000")) {
            gardenList = list;
            groupChildren.put(groupTitles.get(2), list);

        }

        // This redraw is what makes newly fetched rows, or rows re-published from the cache, show
        // under the expanded group.
        expandableAdapter.notifyDataSetChanged();
    }

    /**
     * Posts one search for a single group code for the selected province and city. On a non-empty
     * reply that still belongs to the current groups, the rows go to storeResults. An empty reply,
     * a parse failure or a network error each give a toast and leave the cache empty.
     */
    private void fetchSpecials(final String code) {
        showLoader();
        // showCategory makes new groups for another category or city: a reply for the old ones is dropped
        final HashMap<String, List<HashMap<String, String>>> requestGroups = groupChildren;

        // The endpoint is the base URL from resources with the fixed path appended. The operation
        // name is sent as the "op" form field.
        final String url = getString(R.string.base_url) + "PublicSearchMobile";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoader();
                // The loader is hidden before this check, so a dropped stale reply still clears
                // the spinner. A reply counts as stale once showCategory has replaced
                // groupChildren, for example after a card tap or a city change.
                if (requestGroups != groupChildren) {
                    return;
                }
                try {
                    // The raw body goes through TextConverter before JSON parsing. The parsed rows
                    // are whatever that conversion yields.
                    String correctedResponse = new TextConverter().convert(response);
                    // The reply is read as a JSON array of flat string-to-string objects. Each
                    // object becomes one child row map.
                    Type type = new com.google.gson.reflect.TypeToken<List<HashMap<String, String>>>() {}.getType();
                    ArrayList<HashMap<String, String>> list = new Gson().fromJson(correctedResponse, type);
                    // An empty array is not stored, so the group stays empty and counts as
                    // unloaded on the next expand.
                    if (list.size() == 0) {
                        ToastHelper.show(SpecialTravelNewActivity.this, "موردی یافت نشد.", "bottom");
                        return;
                    }

                    // `code` both picks the field and the group index in storeResults, so the
                    // reply lands under the group that asked for it.
                    storeResults(list, code);

                } catch (Exception e){
                    e.printStackTrace();
                    System.out.println("syso special travel new "+ e);
                    ToastHelper.show(SpecialTravelNewActivity.this, "خطا در دریافت اطلاعات!", "bottom");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure ends here, whether it is a timeout, no connection or a
                // non-2xx status. The status code is printed only when the server actually
                // replied.
                hideLoader();
                ToastHelper.show(SpecialTravelNewActivity.this, "خطا در دریافت اطلاعات!", "bottom");

                // network response, if any
                NetworkResponse response = error.networkResponse;

                if (response != null) {
                    System.out.println(" syso special travel new " + response.statusCode);
                }
                VolleyLog.d("syso special travel new " + error.getMessage());
            }
        }) {
            // These form fields are read from the spinners when Volley builds the request body,
            // not when fetchSpecials is called.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("op", "getSpecialsMobile");
                // The province is sent by its displayed name as toString gives it, not by its id.
                params.put("ostan", stateSpinner.getSelectedItem().toString());
                // Position 0 is the all-cities placeholder and is sent as an empty city. For
                // example, position 3 sends the third real city name.
                if (citySpinner.getSelectedItemPosition() > 0) {
                    params.put("shahrestan", citySpinner.getSelectedItem().toString());
                } else {
                    params.put("shahrestan", "");
                }
                params.put("code", code);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, "offerCytalin");
    }

    /**
     * Greys all five category labels so that only the tapped card, recoloured afterwards, shows as
     * selected.
     */
    private void resetCategoryColors() {

        asareBastaniText.setTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.Gray));
        pishnehadText.setTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.Gray));
        amakenEghamatiText.setTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.Gray));
        parkVaResturanText.setTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.Gray));
        jayegahSukhtText.setTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.Gray));
    }

    /**
     * Selects the spinner row whose id matches the province name saved under "current_state". If
     * nothing is stored, or no row matches, the current selection is left as it is.
     */
    private void restoreSelectedState() {
        String state = SharedPreferencesManagment.getString(getBaseContext(), "current_state", "");

        if (!state.equals("")) {
            // Integer.valueOf throws NumberFormatException if the lookup does not return a numeric
            // string, and onCreate does not catch this.
            int stateId = Integer.valueOf(locationRepository.getStateIdByName(state));

            // The loop does not stop at a match, so if several rows share the id, the last one
            // wins.
            for (int i = 0; i < stateList.size(); i++) {
                if (stateId == Integer.valueOf(stateList.get(i).get("id")).intValue())
                    stateSpinner.setSelection(i);
            }

        }
    }

    /**
     * showLoader and hideLoader bracket each fetchSpecials call. hideLoader runs in both the
     * success and the error callback.
     */
    private void showLoader() {
        this.loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        this.loadingIndicator.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // finishAffinity ends this activity and the ones below it in the same affinity before
        // MainActivity is started, so back leads to a fresh main screen, not to older screens in
        // the stack.
        Intent upIntent = new Intent(this, MainActivity.class);
        android.support.v4.app.ActivityCompat.finishAffinity(this);
        startActivity(upIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_travel_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title and up arrow are turned off. The layout's own title view and back
        // button are used instead, and the back button only finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView icon = (ImageView) findViewById(R.id.back_button);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        locationRepository = new StateCityDao(this);


        TextView titleBar = (TextView) findViewById(R.id.title_bar);
        titleBar.setText(TitleFormatter.format("ویژه سفر (نوروز 96)"));


        stateSpinner = (Spinner) findViewById(R.id.state);
        // The province list is loaded once, and the spinner's names are taken from each row's
        // "name" in the same order, so positions match between the two.
        stateList = locationRepository.getAllStates();
        List<String> stateNames = new ArrayList<>();
        for (HashMap<String, String> map : stateList)
            stateNames.add(map.get("name"));

        // This list is created early, but the other eleven caches are created only near the end of
        // onCreate. The city listener clears all twelve, so every one must exist before that
        // listener first runs.
        pishnehadList = new ArrayList<>();


        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.material_design_ball_pulse_loader_progress);

        stateAdapter = new StateSpinnerAdapter(this, R.layout.spinner_row, R.id.spinner_row_textView, stateList, stateNames);
        stateSpinner.setAdapter(stateAdapter);

        citySpinner = (Spinner) findViewById(R.id.city);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                String stateName = (String) parentView.getItemAtPosition(position);

                // The city list is looked up by the row id at the same position, which relies on
                // the adapter keeping stateList's order.
                String stateId = stateList.get(position).get("id");

                List<String> cityList = locationRepository.getCityNamesByState(stateId);

                // A new list is built each time, so the adapter from an earlier province is not
                // changed in place.
                cityNames = new ArrayList<>();
                cityNames.clear();
                // The placeholder takes index 0, which fetchSpecials maps to an empty city field.
                cityNames.add("--همه شهرها--");

                for (String city : cityList) {
                    cityNames.add(city);
                }

                // Binding a new adapter resets the city selection, which in turn runs the city
                // listener. So a province change also empties the caches and rebuilds the
                // category.
                cityAdapter = new CitySpinnerAdapter(SpecialTravelNewActivity.this, R.layout.spinner_row, R.id.spinner_row_textView, cityNames);
                citySpinner.setAdapter(cityAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {


                // Cached rows belong to the previous location. Clearing them makes every group
                // fetch again on its next expand. It also empties lists that the current adapter
                // may still be showing.
                pishnehadList.clear();
                sukhtBuildingList.clear();
                sukhtAreaList.clear();
                restaurantList.clear();
                parkList.clear();
                gardenList.clear();
                hotelList.clear();
                guestHouseList.clear();
                hostelList.clear();
                historicSiteList.clear();
                attractionList.clear();
                otherHistoricList.clear();

                // The same category is rebuilt, which also makes a new groupChildren, so replies
                // still in flight for the old location are dropped.
                if(selectedCategory.equals("pishnehad_cytalin")) {
                    showCategory("pishnehad_cytalin");

                } else if(selectedCategory.equals("jayegah_sukht")) {
                    showCategory("jayegah_sukht");

                } else if(selectedCategory.equals("park_resturan")) {
                    showCategory("park_resturan");

                } else if(selectedCategory.equals("amaken_eghamati")){
                    showCategory("amaken_eghamati");

                } else if(selectedCategory.equals("asare_bastani")){
                    showCategory("asare_bastani");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        titleText = (CustomTextView) findViewById(R.id.TitleContent);
        iconImage = (ImageView) findViewById(R.id.IconContent);

        // Default category at start. It matches the showCategory call at the end of onCreate.
        selectedCategory = "pishnehad_cytalin";

        {
            // These label references exist only so that resetCategoryColors can grey all of them
            // at once.
            asareBastaniText = (CustomTextView) findViewById(R.id.AsareBastaniCustomTextView);
            pishnehadText = (CustomTextView) findViewById(R.id.PishnehadeCytalinCustomTextView);
            amakenEghamatiText = (CustomTextView) findViewById(R.id.AmakeneEghamatiCustomTextView);
            parkVaResturanText = (CustomTextView) findViewById(R.id.ParkVaResturanCustomTextView);
            jayegahSukhtText = (CustomTextView) findViewById(R.id.JayegaheCustomTextView);
        }

        {
            // The five card blocks follow the same order: set the key, grey every label, redden
            // this card's text, rebuild the list, then set the header title and icon.
            pishnehadCard = (CardView) findViewById(R.id.PishnehadeCytalinCardView);
            pishnehadCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedCategory = "pishnehad_cytalin";
                    resetCategoryColors();
                    // Only direct CustomTextView children of the card are recoloured. A label
                    // nested inside another layout within the card is not reached.
                    for(int i = 0; i < pishnehadCard.getChildCount(); i++) {
                        if(pishnehadCard.getChildAt(i) instanceof CustomTextView) {
                            CustomTextView tempText = (CustomTextView) pishnehadCard.getChildAt(i);
                            tempText.setTextColor(android.support.v4.content.ContextCompat.getColor(SpecialTravelNewActivity.this.getBaseContext(), R.color.Red));
                        }
                    }

                    // selectedCategory is set before this call, so a later city change rebuilds
                    // this category too.
                    showCategory("pishnehad_cytalin");
                    titleText.setText("پیشنهاد راهیاب");
                    iconImage.setImageResource(R.drawable.r_0000);
                }
            });
        }

        {
            // Declared inside the block, so the click listener reads the captured local, not a
            // field.
            CardView asareBastaniCard = (CardView) findViewById(R.id.AsareBastaniCardView);
            asareBastaniCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedCategory = "asare_bastani";
                    resetCategoryColors();
                    for(int i = 0; i < asareBastaniCard.getChildCount(); i++) {
                        if(asareBastaniCard.getChildAt(i) instanceof CustomTextView) {
                            CustomTextView tempText = (CustomTextView) asareBastaniCard.getChildAt(i);
                            tempText.setTextColor(android.support.v4.content.ContextCompat.getColor(SpecialTravelNewActivity.this.getBaseContext(), R.color.Red));
                        }
                    }

                    showCategory("asare_bastani");

                    titleText.setText("آثار باستانی و گردشگری");
                    iconImage.setImageResource(R.drawable.r_111010000);

                }
            });
        }

        {
            CardView amakenEghamatiCard = (CardView) findViewById(R.id.AmakeneEghamatiCardView);
            amakenEghamatiCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedCategory = "amaken_eghamati";
                    resetCategoryColors();
                    for(int i = 0; i < amakenEghamatiCard.getChildCount(); i++) {
                        if(amakenEghamatiCard.getChildAt(i) instanceof CustomTextView) {
                            CustomTextView tempText = (CustomTextView) amakenEghamatiCard.getChildAt(i);
                            tempText.setTextColor(android.support.v4.content.ContextCompat.getColor(SpecialTravelNewActivity.this.getBaseContext(), R.color.Red));
                        }
                    }

                    showCategory("amaken_eghamati");

                    titleText.setText("اماکن اقامتی");
                    iconImage.setImageResource(R.drawable.r_107010000);

                }
            });
        }

        {
            CardView parkVaResturanCard = (CardView) findViewById(R.id.ParkVaResturanCardView);
            parkVaResturanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedCategory = "park_resturan";
                    resetCategoryColors();
                    for(int i = 0; i < parkVaResturanCard.getChildCount(); i++) {
                        if(parkVaResturanCard.getChildAt(i) instanceof CustomTextView) {
                            CustomTextView tempText = (CustomTextView) parkVaResturanCard.getChildAt(i);
                            tempText.setTextColor(android.support.v4.content.ContextCompat.getColor(SpecialTravelNewActivity.this.getBaseContext(), R.color.Red));
                        }
                    }

                    showCategory("park_resturan");
                    titleText.setText("پارک و رستوران");
                    iconImage.setImageResource(R.drawable.r_113190000);
                }
            });
        }

        {
            CardView jayegahSukhtCard = (CardView) findViewById(R.id.JayegaheSukhtCardView);
            jayegahSukhtCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedCategory = "jayegah_sukht";
                    resetCategoryColors();
                    for(int i = 0; i < jayegahSukhtCard.getChildCount(); i++) {
                        if(jayegahSukhtCard.getChildAt(i) instanceof CustomTextView) {
                            CustomTextView tempText = (CustomTextView) jayegahSukhtCard.getChildAt(i);
                            tempText.setTextColor(android.support.v4.content.ContextCompat.getColor(SpecialTravelNewActivity.this.getBaseContext(), R.color.Red));
                        }
                    }

                    showCategory("jayegah_sukht");
                    titleText.setText("جایگاه سوخت");
                    iconImage.setImageResource(R.drawable.r_101);
                }
            });
        }

        // Runs after the province adapter and listener are set, so a restored selection goes
        // through the normal province and city refresh.
        restoreSelectedState();

        // The remaining caches must exist before showCategory below stores them in groupChildren,
        // and before the city listener clears them.
        historicSiteList = new ArrayList<>();
        attractionList = new ArrayList<>();
        otherHistoricList = new ArrayList<>();
        hotelList = new ArrayList<>();
        guestHouseList = new ArrayList<>();
        hostelList = new ArrayList<>();
        sukhtBuildingList = new ArrayList<>();
        sukhtAreaList = new ArrayList<>();
        restaurantList = new ArrayList<>();
        parkList = new ArrayList<>();
        gardenList = new ArrayList<>();


        // Builds the default single-group category. Its expandGroup call starts the first fetch,
        // because pishnehadList is still empty here.
        showCategory("pishnehad_cytalin");
    }

}
