/*
 * Robolectric tests of choosing a city and its layers. The setup step starts the backend,
 * downloads categories and fills the city table. In the tests, ListNewCityActivity's expandable
 * list picks a city; its id is saved in preferences and its layers are fetched into
 * CityLayerStore. A CustomLayersComponent hosted in a bare Activity shows the layer tree and chips
 * for checked layers, and its button posts them to MapViewController.sharedHandler. Searches on
 * both screens run only after a pause, so the main looper is idled one second before results are
 * read; a third test answers every call with HTML.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.MapViewController;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.CustomLayersComponent;
import ir.cytalin.map.mobile.View.ItemEditViewFeatureBaseComponent;
import ir.cytalin.map.mobile.View.TagsCatLayersView;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.CategoryDao;
import ir.cytalin.map.mobile.database.CitiesLayersDao;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.CityLayerStore;
import server.StandInBackend;

/** Choosing a city (new_city from sql/c_200), fetching its layers, and sending checked layers to the map. */
@RunWith(RobolectricTestRunner.class)
public class CityLayersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Backend.start();
        // Categories are downloaded here and the wait below holds until at least one is stored.
        CategoryDao.create().downloadCategories();
        // the start-up load of the cities, which also selects the default city 12867
        CityDatabase.getInstance(app).fillTable();
        Backend.await(() -> CategoryDao.create().countCategories() > 0, 10000);
    }

    @Test
    public void chosenCityIsSavedItsLayersFetchedAndCheckedLayersSentToTheMap() {
        // the drawer's layer panel, for the default city (no layers fetched yet)
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        CustomLayersComponent layers = new CustomLayersComponent(drawer);
        drawer.setContentView(layers);
        RecyclerView tree = layers.findViewById(R.id.expanded_cat_layers);
        // No layers have been fetched for the default city yet, so the tree starts empty.
        assertEquals(0, tree.getAdapter().getItemCount());

        ListNewCityActivity cities = Robolectric.buildActivity(ListNewCityActivity.class).setup().get();
        RecyclerView list = cities.findViewById(R.id.expanded_list);
        assertEquals(3, list.getAdapter().getItemCount());
        click(cities, list, "یزد", R.id.title_level1, 0);
        // Expanding the province adds two rows to the three top-level ones.
        assertEquals(5, list.getAdapter().getItemCount());
        click(cities, list, "مهریز", R.id.title_level2, 0);
        TextView submit = cities.findViewById(R.id.submit_button);
        assertEquals("انتخاب (مهریز)", submit.getText().toString());
        submit.performClick();
        assertTrue(cities.isFinishing());
        // The saved selection comes back as a number map, so the id is compared as the double
        // 12868.0.
        assertEquals(12868.0, ((Map) SharedPreferencesManagment.getObject(PreferenceKey.ItemSelectedNewCity)).get("id"));
        // Submitting starts the layer fetch for the chosen city; the panel's tree fills with two
        // groups once it lands.
        Backend.await(() -> tree.getAdapter().getItemCount() == 2, 10000);
        assertEquals(8, CityLayerStore.create(app).countLayers(12868));

        List<Message> sent = new ArrayList<>();
        // Each message is copied because a Message may be recycled after the handler returns.
        MapViewController.sharedHandler = new Handler(Looper.getMainLooper(), m -> sent.add(Message.obtain(m)));
        // Checking a group's box checks its layers; the second group is then expanded so one of
        // its layers can be checked on its own.
        click(drawer, tree, "فرهنگی و تاریخی", R.id.title_level1, R.id.area_checkbox_level1);
        click(drawer, tree, "تفریحی", R.id.title_level1, 0);
        click(drawer, tree, "پارک", R.id.title_level2, R.id.area_checkbox_level2);
        TagsCatLayersView tags = layers.findViewById(R.id.tags_city_layers);
        assertEquals(2, tags.getTags().size());
        layers.findViewById(R.id.view_button).performClick();
        Backend.await(() -> sent.size() == 1, 2000);
        assertEquals(1, sent.get(0).what);
        // Message 1 carries the city id and the checked layer ids 21, 22 and 42.
        assertEquals(Arrays.asList(12868, Arrays.asList(21, 22, 42)), sent.get(0).obj);

        // removing the park chip unchecks that layer
        ((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, tags.getTags().size());
        // The park row shows its unchecked mark again after its chip is removed.
        assertEquals(View.VISIBLE, row(drawer, tree, "پارک", R.id.title_level2).findViewById(R.id.level2_checkbox_unchecked).getVisibility());

        // and so does removing it while its group is collapsed, leaving the other groups as they are
        click(drawer, tree, "فرهنگی و تاریخی", R.id.title_level1, R.id.area_checkbox_level1);
        click(drawer, tree, "پارک", R.id.title_level2, R.id.area_checkbox_level2);
        // Collapsing the group last means the chip removal below must reach a row that is not on
        // screen.
        click(drawer, tree, "تفریحی", R.id.title_level1, 0);
        assertEquals(1, tags.getTags().size());
        ((ViewGroup) tags.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, tags.getTags().size());
    }

    @Test
    public void searchesListMatchesAfterAPauseAndEmptyTextClearsThem() {
        ListNewCityActivity cities = Robolectric.buildActivity(ListNewCityActivity.class).setup().get();
        EditText cityQuery = ((ItemEditViewFeatureBaseComponent) cities.findViewById(R.id.search_query_text)).getEditText();
        cityQuery.setText("مهر");
        // A second of looper time lets the search run, since it waits for typing to pause.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView cityHits = cities.findViewById(R.id.result_search_new_city_recycler);
        assertEquals(1, cityHits.getAdapter().getItemCount());
        click(cities, cityHits, "مهریز", R.id.title_cat, 0);
        assertEquals("انتخاب (مهریز)", ((TextView) cities.findViewById(R.id.submit_button)).getText().toString());

        // The default city's layers are fetched and awaited first, as the layer search reads them
        // from the store.
        CityLayerStore.create(app).fetchLayersFromServer(12867);
        Backend.await(() -> CityLayerStore.create(app).countLayers(12867) == 16, 10000);
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        CustomLayersComponent layers = new CustomLayersComponent(drawer);
        drawer.setContentView(layers);
        EditText layerQuery = ((ItemEditViewFeatureBaseComponent) layers.findViewById(R.id.search_query_text)).getEditText();
        layerQuery.setText("پارک");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView layerHits = layers.findViewById(R.id.result_search_cat_recycler);
        assertEquals(1, layerHits.getAdapter().getItemCount());
        // The dark overlay shows while there are results; clearing the text hides it and empties
        // the hits.
        assertEquals(View.VISIBLE, layers.findViewById(R.id.dark_layer).getVisibility());
        layerQuery.setText("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, layerHits.getAdapter().getItemCount());
        assertEquals(View.GONE, layers.findViewById(R.id.dark_layer).getVisibility());
    }

    @Test
    public void repliesThatAreNotJsonAreSkippedAndTheLayerPanelIsStillTold() throws IOException {
        // in place of the stand-in backend, a server that answers every call with a page that is not JSON
        ((HttpServer) System.getProperties().get("server.StandInBackend.running")).stop(0);
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInBackend.PORT), 0);
        // The length 6 is the byte length of <html>, a body that is not JSON.
        broken.createContext("/", ex -> { ex.sendResponseHeaders(200, 6); ex.getResponseBody().write("<html>".getBytes()); ex.close(); });
        broken.start();
        System.getProperties().put("server.StandInBackend.running", broken);

        List<Message> sent = new ArrayList<>();
        CustomLayersComponent.uiHandler = new Handler(Looper.getMainLooper(), m -> sent.add(Message.obtain(m)));
        AtomicInteger done = new AtomicInteger();
        // Counting finished requests tells when all three calls are done, whether they parsed or
        // not.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> done.incrementAndGet());
        CategoryDao.create().clearCategories();
        CategoryDao.create().downloadCategories();
        CitiesLayersDao.create(app).downloadCitiesLayers();
        CityLayerStore.create(app).fetchLayersFromServer(12868);
        Backend.await(() -> done.get() == 3, 10000);
        // Although no reply parsed, the layer panel's handler still gets exactly one message.
        assertEquals(1, sent.size());
    }

    /** Taps the row showing this title, or the view `part` of it when part is not 0. */
    private static void click(Activity activity, RecyclerView list, String title, int titleId, int part) {
        // A part id of 0 means the whole row is tapped, otherwise the view with that id inside it.
        View row = row(activity, list, title, titleId);
        (part == 0 ? row : row.findViewById(part)).performClick();
    }

    private static View row(Activity activity, RecyclerView list, String title, int titleId) {
        SearchTest.layout(activity);
        // Only rows attached as children of the list are scanned, so a title outside them is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(titleId);
            // isShown skips title views that are hidden or sit in a hidden parent, so a hidden
            // copy of a title is not matched.
            if (text.isShown() && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        // A missing row fails the test with its title, rather than a null click.
        throw new AssertionError("no row " + title);
    }
}
