/*
 * Opens SearchResultActivity with an extent and an optional query, presses search, waits until the
 * loader hides, and checks the result rows, the history list and the intent a tapped result sends
 * to MainActivity. Before each test the backend is started and the city table is filled, which
 * also sets the default city sent with queries. History lives in SearchHistoryStore rather than in
 * one activity, so a screen opened later without a query shows the earlier search.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.ResultSearchItem;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.SearchHistoryStore;

/** Searching places by text (SearchMobile on the stand-in), the search history, and a result sent to the map. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void start() {
        Backend.start();
        // the start-up load of the cities, which also selects the default city (its name is sent)
        CityDatabase.getInstance(RuntimeEnvironment.getApplication()).fillTable();
    }

    @Test
    public void queryListsMatchingPlacesKeepsHistoryAndTappedResultGoesToTheMap() {
        SearchResultActivity search = open("هتل");
        search(search);
        RecyclerView results = search.findViewById(R.id.result_search_recycleView);
        // Three seeded places match the query, and while results are shown the history list is
        // hidden.
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.history_search_recycleView).getVisibility());
        View row = row(search, results, 0);
        assertEquals("هتل سنتی داد", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("یزد، خیابان امام، کوچه ۱۸", ((TextView) row.findViewById(R.id.city)).getText().toString());

        // Tapping the row's viewport starts MainActivity with the result under feature and the
        // query under query, and closes the search screen.
        row.findViewById(R.id.viewport).performClick();
        Intent toMap = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals("101", ((ResultSearchItem) toMap.getSerializableExtra("feature")).getGid());
        assertEquals("هتل", toMap.getStringExtra("query"));
        assertTrue(search.isFinishing());

        // Opened with a null query the screen shows the history, whose first entry is the query
        // from the first search.
        SearchResultActivity again = open(null);
        RecyclerView history = again.findViewById(R.id.history_search_recycleView);
        View entry = row(again, history, 0);
        assertEquals("هتل", ((TextView) entry.findViewById(R.id.name)).getText().toString());
        // Deleting the entry must empty both the list and the stored history.
        entry.findViewById(R.id.delete_history).performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertTrue(new SearchHistoryStore(again).getSearchHistory().isEmpty());
    }

    @Test
    public void queryMatchingNothingListsNothingEmptyQueryIsNotSentAndNextQuerySearchesTheSameExtent() {
        SearchResultActivity search = open("ناموجود");
        search(search);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.result_search_recycleView)).getAdapter().getItemCount());
        assertEquals("موردی یافت نشد!", ShadowToast.getTextOfLatestToast());
        // An empty answer shows the not-found toast and brings the history list back into view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_search_recycleView).getVisibility());

        ((EditText) search.findViewById(R.id.query)).setText("");
        // Clicked directly rather than through search(), because an empty query is refused before
        // sending and the loader never appears.
        search.findViewById(R.id.search_button).performClick();
        assertTrue(ShadowToast.showedToast("عبارتی برای جستجو وارد نمایید!"));
        assertEquals(View.GONE, search.findViewById(R.id.material_design_ball_pulse_loader_progress).getVisibility());
        // The refused empty query is not kept; history still holds only the earlier query.
        assertEquals(1, new SearchHistoryStore(search).getSearchHistory().size());

        // a second query from the same screen searches the same extent
        ((EditText) search.findViewById(R.id.query)).setText("هتل");
        search(search);
        assertEquals(3, ((RecyclerView) search.findViewById(R.id.result_search_recycleView)).getAdapter().getItemCount());

        // with no city chosen the query is still sent
        SharedPreferencesManagment.saveObject(PreferenceKey.ItemSelectedNewCity, null);
        search(search);
        assertEquals(3, ((RecyclerView) search.findViewById(R.id.result_search_recycleView)).getAdapter().getItemCount());
    }

    private static SearchResultActivity open(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("extend", "25,44,40,63").putExtra("query", query);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /** Presses the search button and waits for the answer (the loader hides again). */
    private static void search(SearchResultActivity search) {
        search.findViewById(R.id.search_button).performClick();
        View loader = search.findViewById(R.id.material_design_ball_pulse_loader_progress);
        // Checked right after the click so the wait below cannot pass before the request has
        // started.
        assertEquals(View.VISIBLE, loader.getVisibility());
        Backend.await(() -> loader.getVisibility() == View.GONE, 10000);
    }

    private static View row(Activity activity, RecyclerView list, int position) {
        // Laid out first so findViewByPosition returns a bound row; a position that is not laid
        // out gives null.
        layout(activity);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Lays the screen out (1080x1920) so that lists bind their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
