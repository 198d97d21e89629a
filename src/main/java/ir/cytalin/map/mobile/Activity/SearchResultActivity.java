/*
 * Runs a place search against the SearchMobile endpoint with Volley, shows the results in a paged
 * list and records each query in a local search history. performSearch decides between a fresh
 * search and the next page. sendSearchRequest posts the query with the map extent, zoom, city and
 * page index, and handleResponse appends the parsed items to searchResults. The canLoadMore flag
 * links the scroll listener to these requests so only one page is asked for at a time, and
 * onResume refreshes the extent, zoom and query from the launching intent. Picking a result or
 * closing the screen returns to MainActivity.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import ir.cytalin.map.mobile.Model.MapViewInfo;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.ResultSearchItem;
import ir.cytalin.map.mobile.Model.ResultSearchResponse;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.AutoCompleteEditText;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.adapter.SearchHistoryAdapter;
import ir.cytalin.map.mobile.adapter.SearchResultAdapter;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.SearchHistoryStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends AppCompatActivity {

    /**
     * The last parsed response. Its count is the total used to decide whether more pages remain,
     * and it is reset to null when a new search starts.
     */
    public ResultSearchResponse searchResponse = null;
    /**
     * Comma-separated map extent from the extend extra, read in onResume and sent by getParams.
     */
    public String extendParam = null;
    public MapViewInfo mapViewInfo = null;
    private int zoomLevel;
    private ImageView searchButton;
    private RecyclerView resultList;
    private RecyclerView historyList;
    private SearchResultAdapter resultAdapter;
    private List<ResultSearchItem> searchResults;
    private AutoCompleteEditText queryEditText;
    private SearchHistoryStore historyStore;
    private SearchHistoryAdapter historyAdapter;
    /**
     * The same list instance held by historyAdapter; refreshHistory refills it in place.
     */
    private ArrayList<HashMap<String,String>> historyItems;
    private LinearLayoutManager resultLayoutManager;
    /**
     * Cleared by the scroll listener before it asks for another page, and set again when a
     * response or error arrives, so scrolling cannot stack requests.
     */
    private boolean canLoadMore;
    /**
     * Last query searched
     */
    private String lastQuery;
    private GoogleApiClient apiClient;

    /**
     * A type of search_button, or text that differs from lastQuery, starts over: the list is
     * emptied and page 0 is requested. Otherwise the call is a scroll for the same query. A
     * request is then sent only while fewer items are held than the last response's count; once
     * all are loaded, canLoadMore is re-opened without a request.
     */
    private void performSearch(String type) {
        if (!queryEditText.getText().toString().equals("")) {
            if (type.equals("search_button") || !queryEditText.getText().toString().equals(lastQuery)) {
                searchResponse = null;
                lastQuery = queryEditText.getText().toString();
                searchResults.clear();
                bindResultAdapter();
                sendSearchRequest();
            } else {
                if (searchResponse != null) {
                    if (searchResponse.getCount() <= searchResults.size()) {
                        canLoadMore = true;
                    } else {
                        sendSearchRequest();
                    }
                } else {
                    sendSearchRequest();
                }
            }

        } else {
            // With an empty query no request is sent; the list is cleared and scrolling is
            // re-enabled.
            Toast.makeText(this, "عبارتی برای جستجو وارد نمایید!", Toast.LENGTH_LONG).show();
            ToastHelper.show(SearchResultActivity.this, "خطا در دریافت اطلاعات!", "center");

            searchResults.clear();
            bindResultAdapter();
            canLoadMore = true;

        }
    }

    private void saveHistory(String value) {
        // Opens a new store for each save instead of using historyStore.
        new SearchHistoryStore(this).saveSearch(value);
    }

    /**
     * Each response is appended to searchResults, so pages accumulate, while searchResponse is
     * replaced by the latest page. Missing result items count as an error and bring the history
     * list back. An empty list after appending shows the nothing-found toast. The loader is hidden
     * on every path, including a parse exception.
     */
    private void handleResponse(String response) {
        try {
            if (response != null) {

                Gson gson = new Gson();
                searchResponse =
                        gson.fromJson(response, ResultSearchResponse.class);
                JsonArray resultItems = searchResponse.getResultItem();
                if (resultItems != null) {
                    hideHistoryList();
                    for (int i = 0; i < resultItems.size(); i++) {
                        // Items are parsed one at a time from the raw JSON array into
                        // ResultSearchItem.
                        ResultSearchItem searchItem = gson.fromJson(resultItems.get(i), ResultSearchItem.class);
                        this.searchResults.add(searchItem);
                    }
                    resultAdapter.notifyDataSetChanged();
                } else {
                    showHistoryList();
                    ToastHelper.show(SearchResultActivity.this, "خطایی رخ داده!", "center");
                    showHistoryList();
                }
                if(searchResults.size() == 0 ) {
                    ToastHelper.show(SearchResultActivity.this, "موردی یافت نشد!", "center");
                    showHistoryList();
                }
                hideLoading();
            } else{
                ToastHelper.show(SearchResultActivity.this, "خطایی رخ داده!", "center");
                showHistoryList();
                hideLoading();
            }
        } catch (Exception e) {
            ToastHelper.show(SearchResultActivity.this, "خطایی رخ داده!", "center");
            hideLoading();
        }

    }

    private void refreshHistory() {
        // Refills the existing list instead of assigning a new one, because the adapter keeps a
        // reference to historyItems.
        historyItems.clear();
        ArrayList<HashMap<String,String>> items = historyStore.getSearchHistory();
        for (int i=0;i<items.size();i++){
            historyItems.add(items.get(i));
        }
        historyAdapter.notifyDataSetChanged();
    }

    private void sendSearchRequest() {
        // The query is saved on every request, including scroll pages.
        saveHistory(queryEditText.getText().toString());
        showLoading();
        String tag_string_req = "string_req";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                getString(R.string.base_url) + "SearchMobile",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("sysosout gfdgdf " + response);
                        handleResponse(response);
                        // Re-enabled only after handleResponse has appended the page, so the next
                        // scroll sees the new item count.
                        canLoadMore = true;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                canLoadMore = true;
                hideLoading();
                ToastHelper.show(SearchResultActivity.this, "خطا در دریافت اطلاعات!", "center");
                if (error.networkResponse != null) {
                    System.out.println(" syso searchResultActivity " + error.networkResponse.statusCode);
                }
                VolleyLog.d("syso searchResultActivity " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("callback", "SearchFunc");
                params.put("s", queryEditText.getText().toString());
                // Moves the first of four extent values to the end, once for each request
                String[] extendSplit = extendParam.split(",");
                String extend = extendParam;
                if (extendSplit.length == 4) {
                    extend = extendSplit[1] + "," + extendSplit[2] + "," + extendSplit[3] + "," + extendSplit[0];
                }
                params.put("e", extend);
                params.put("z", zoomLevel + "");

                // Empty when no city is stored or its lookup fails.
                params.put("city", getSelectedCityName());
                // Page index from the number of results already held, by integer division by ten:
                // 0 items give 0, 10 give 1 and 25 give 2. Math.round receives an int that is
                // already truncated.
                params.put("f", String.valueOf(Math.round(searchResults.size() / 10)));
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    private String getSelectedCityName() {
        // The stored preference comes back as a Gson LinkedTreeMap whose numeric id is a Double,
        // hence the cast and intValue before the city lookup. Any failure falls through to the
        // empty string.
        Object selectedCity = SharedPreferencesManagment.getObject(PreferenceKey.ItemSelectedNewCity);
        if (selectedCity != null) {
            try {
                return CityDatabase.getInstance(getApplicationContext())
                        .getCityById(((Double) ((com.google.gson.internal.LinkedTreeMap) selectedCity).get("id")).intValue()).title1;
            } catch (Exception ex) {
                System.out.println("sysosout MainActivity.drawerLayoutView " + ex);
            }
        }
        return "";
    }


    /**
     * Setting the adapter again makes the list rebind from scratch after searchResults is cleared.
     */
    private void bindResultAdapter() {

        resultList.setAdapter(resultAdapter);

    }

    private void showLoading() {
        findViewById(R.id.material_design_ball_pulse_loader_progress).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        System.out.println("syso hide loading searchResultActivity ");
        findViewById(R.id.material_design_ball_pulse_loader_progress).setVisibility(View.GONE);

    }


    private void showHistoryList() {

        historyList.setVisibility(View.VISIBLE);

    }

    private void hideHistoryList() {
        historyList.setVisibility(View.GONE);
    }

    /**
     * Takes a View so it can serve as a click handler. Asks MainActivity, through the
     * go_to_mylocation extra, to show the user's location.
     */
    public void go_to_mylocation(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("go_to_mylocation", "go_to_mylocation");
        startActivity(intent);
    }

    /**
     * Describes this screen for the App Indexing API; onStart and onStop pass it to start and end.
     */
    public Action getAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("SearchResult Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        ImageView btnClose = (ImageView) findViewById(R.id.close_activity);

        resultList = (RecyclerView) findViewById(R.id.result_search_recycleView);
        queryEditText = (AutoCompleteEditText) findViewById(R.id.query);
        queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a fresh search; other editor actions
                // are not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch("search_button");
                    return true;
                }
                return false;
            }
        });

        historyItems = new ArrayList<>();
        historyList = (RecyclerView) findViewById(R.id.history_search_recycleView);
        LinearLayoutManager dividerLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(historyList.getContext(),
                dividerLayoutManager.getOrientation());
        historyList.addItemDecoration(dividerItemDecoration);
        historyList.setLayoutManager(dividerLayoutManager);
        historyAdapter = new SearchHistoryAdapter(this, historyItems);
        historyAdapter.setOnItemClickListener(new SearchHistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onItemClick(View v, HashMap<String, String> item) {
                // The history row reports which child was tapped. The name fills the query field
                // with the cursor at its end, and the delete button removes the entry, refreshing
                // only when the store reports success.
                if (v.getId() == R.id.name) {
                    queryEditText.setText(item.get("name"));
                    queryEditText.setSelection(queryEditText.getText().length());
                } else if (v.getId() == R.id.delete_history) {
                    if (historyStore.deleteSearch(item.get("id"))) {
                        refreshHistory();
                    }
                }
            }
        });

        historyList.setAdapter(historyAdapter);
        // Created before refreshHistory, which reads from it.
        historyStore = new SearchHistoryStore(this);
        refreshHistory();


        searchResults = new ArrayList<>();
        resultLayoutManager =
                new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(resultList.getContext(),
                resultLayoutManager.getOrientation());

        resultList.addItemDecoration(dividerItemDecoration2);
        resultList.setLayoutManager(resultLayoutManager);

        resultAdapter =
                new SearchResultAdapter(this, searchResults);
        resultAdapter.setClickListener(new SearchResultAdapter.OnResultClickListener() {
            @Override
            public void onResultClick(ResultSearchItem item) {
                Intent intent = new Intent(SearchResultActivity.this, MainActivity.class);
                // The chosen item and the current query go to MainActivity, and this screen
                // finishes.
                intent.putExtra("feature", item);
                intent.putExtra("query", queryEditText.getText().toString());
                startActivity(intent);
                finish();
            }
        });
        canLoadMore = true;
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = resultLayoutManager.getChildCount();
                    int totalItemCount = resultLayoutManager.getItemCount();
                    int pastVisibleItems = resultLayoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // Fires once the first visible position plus the visible count reaches the
                        // item count, which means the last item is on screen. With 10 items, first
                        // visible 6 and 4 on screen, 6 + 4 = 10 triggers the next page.
                        if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            Toast.makeText(SearchResultActivity.this, "end less", Toast.LENGTH_LONG);
                            canLoadMore = false;
                            performSearch("scrolling");
                        }
                    }

                }
            }
        });

        searchButton = (ImageView) findViewById(R.id.search_button);
        // On screens of density 2 or more, the search button gets 15dp top and left margins,
        // converted by ToastHelper.dpToPx.
        if (this.getResources().getDisplayMetrics().density >= 2) {
            ViewGroup.MarginLayoutParams marginlayoutparam = (ViewGroup.MarginLayoutParams) searchButton.getLayoutParams();
            marginlayoutparam.setMargins(ToastHelper.dpToPx(15), ToastHelper.dpToPx(15), 0, 0);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch("search_button");
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchResultActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
    }

    @Override
    public void onResume() {
        super.onResume();
        // Extras are read on every resume, so a relaunch through onNewIntent picks up a new
        // extent, zoom (15 when absent) and query.
        extendParam = getIntent().getStringExtra("extend");
        zoomLevel = getIntent().getIntExtra("zoom", 15);
        String query = getIntent().getStringExtra("query");
        if (query != null) {
            queryEditText.setText(query);

            queryEditText.setSelection(queryEditText.getText().length());
        }
        Serializable object = getIntent().getSerializableExtra("mapViewInfo");
        // mapViewInfo changes only when the extra is present, so an earlier value survives a later
        // intent without it.
        if (object != null) {
            mapViewInfo = (MapViewInfo) object;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the indexing call that uses it. In onStop the call is
        // ended before the client disconnects.
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, getAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, getAppIndexAction());
        apiClient.disconnect();
    }
}
