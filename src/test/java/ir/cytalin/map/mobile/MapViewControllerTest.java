/*
 * Exercises MainActivity's map through its buttons and through MapViewController.sharedHandler,
 * the static handler other screens post to. Messages use what 3 to place a stored location fix and
 * what 1 to draw chosen layers. Tests cover the tile source and viewport on a second launch, the
 * location marker and button, a closed map's handler, the bookmark list screen and layer places
 * fetched from the backend. markers and rows read state back from the views.
 */
package ir.cytalin.map.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ir.cytalin.map.mobile.Activity.BookMarkLocationActivity;
import ir.cytalin.map.mobile.Activity.MainActivity;
import ir.cytalin.map.mobile.Model.ItemBookMarkLocation;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.View.ItemEditViewFeatureBaseComponent;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.BookMarkLocationDao;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The main map: tile source and viewport kept across a restart, my location, bookmarks to the map, layers' places. */
@RunWith(RobolectricTestRunner.class)
public class MapViewControllerTest {

    private static ActivityController<MainActivity> startMain() {
        // An empty Intent means getIntent() returns an intent that carries no extras.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    }

    /** The titles of all markers on the map, sorted. */
    private static List<String> markers(MapView map) {
        // Titles from every ItemizedIconOverlay on the map; the list is empty when there is none.
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : map.getOverlays())
            if (overlay instanceof ItemizedIconOverlay)
                for (int i = 0; i < ((ItemizedIconOverlay<?>) overlay).size(); i++)
                    titles.add(((ItemizedIconOverlay<?>) overlay).getItem(i).getTitle());
        // Sorted so the comparison does not depend on overlay or insertion order.
        Collections.sort(titles);
        return titles;
    }

    private static List<String> rows(RecyclerView list) {
        // Idling first lets pending adapter changes, such as a new filter, be laid out. Only rows
        // currently attached as children are read, not the adapter's full count.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static void bookmark(String name, String lat, String lon) {
        ItemBookMarkLocation item = new ItemBookMarkLocation();
        item.name = name;
        item.lat = lat;
        item.lon = lon;
        // Every bookmark inserted here shares gid "1"; name, lat and lon are strings.
        item.gid = "1";
        BookMarkLocationDao.create(RuntimeEnvironment.getApplication()).insertBookMark(item);
    }

    @Test
    public void mainScreenShowsTheMapAndKeepsTileSourceAndViewportAcrossRestart() {
        ActivityController<MainActivity> first = startMain();
        MapView map = first.get().findViewById(R.id.map);
        assertNotNull(MapViewController.sharedHandler);
        assertEquals("Road", map.getTileProvider().getTileSource().name());

        first.get().findViewById(R.id.switch_map).performClick();
        assertEquals("Satellite", map.getTileProvider().getTileSource().name());
        map.getController().setZoom(15);
        map.getController().setCenter(new GeoPoint(35.70, 51.40));
        // The second MainActivity is a new instance, so the checks below pass only if the first
        // instance stored the source, zoom and centre where the new one reads them. The first is
        // paused and stopped but not destroyed.
        first.pause().stop();

        MapView again = startMain().get().findViewById(R.id.map);
        assertEquals("Satellite", again.getTileProvider().getTileSource().name());
        assertEquals(15, again.getZoomLevel());
        // Centre checks use a 0.01 degree tolerance.
        assertEquals(35.70, again.getMapCenter().getLatitude(), 0.01);
        assertEquals(51.40, again.getMapCenter().getLongitude(), 0.01);
    }

    @Test
    public void aLocationFixIsMarkedAndMyLocationGoesThereAndALateOneIsNotSentToAClosedMap() {
        ActivityController<MainActivity> started = startMain();
        MainActivity main = started.get();
        MapView map = main.findViewById(R.id.map);
        // as SplashActivity stores a fix and tells the map
        SharedPreferencesManagment.setString(main, PreferenceKey.CURRENT_LOCATION_POINT, new Gson().toJson(new GeoPoint(31.59, 54.44)));
        Message.obtain(MapViewController.sharedHandler, 3, null).sendToTarget();
        ShadowLooper.idleMainLooper();
        // Exactly one marker, titled "my_location", is placed for the fix.
        assertEquals(Arrays.asList("my_location"), markers(map));

        main.findViewById(R.id.myloaction).performClick();
        assertEquals(31.59, map.getMapCenter().getLatitude(), 0.0001);
        assertEquals(54.44, map.getMapCenter().getLongitude(), 0.0001);
        // The button also copies the fix into the static AppController.currentLocation.
        assertEquals(31.59, AppController.currentLocation.getLatitude(), 0.0001);

        started.pause().stop().destroy();
        // After destroy the handler may already be null. sendToTarget on a message with no target
        // would throw, so the late message is only sent if a handler is left.
        if (MapViewController.sharedHandler != null)
            Message.obtain(MapViewController.sharedHandler, 3, null).sendToTarget();
        ShadowLooper.idleMainLooper();
        // Destroying the activity must leave sharedHandler null.
        assertNull(MapViewController.sharedHandler);
    }

    @Test
    public void bookmarksAreListedSearchedDeletedAndATapCentresTheMap() {
        MapView map = startMain().get().findViewById(R.id.map);
        bookmark("هتل سنتی داد", "31.8953", "54.3702");
        bookmark("باغ دولت آباد", "31.9070", "54.3540");
        bookmark("برج میلاد", "35.7448", "51.3753");
        BookMarkLocationActivity screen = Robolectric.buildActivity(BookMarkLocationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.bookMarkRecycler);
        // The expected order is by name, in Unicode order, not by insertion.
        assertEquals(Arrays.asList("باغ دولت آباد", "برج میلاد", "هتل سنتی داد"), rows(list));

        ItemEditViewFeatureBaseComponent search = screen.findViewById(R.id.search_query_text);
        search.getEditText().setText("میلاد");
        // Typing in the search field leaves only the rows whose name contains the query.
        assertEquals(Arrays.asList("برج میلاد"), rows(list));
        search.getEditText().setText("");

        // Idles again after the search is cleared, so all three rows are laid out before the third
        // one is read by index.
        rows(list);
        // Row 2 is the last name in order; deleting it removes both the row and the database
        // entry.
        list.getChildAt(2).findViewById(R.id.delete_history).performClick();
        assertEquals(Arrays.asList("باغ دولت آباد", "برج میلاد"), rows(list));
        assertEquals(2, BookMarkLocationDao.create(screen).getAllBookMarks().length);

        list.getChildAt(0).performClick();
        // Tapping a row closes the list; the idle that follows lets the map react.
        assertTrue(screen.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals(31.9070, map.getMapCenter().getLatitude(), 0.0001);
        assertEquals(54.3540, map.getMapCenter().getLongitude(), 0.0001);
        // Only the tapped bookmark ends up as a marker, centred on its coordinates.
        assertEquals(Arrays.asList("باغ دولت آباد"), markers(map));
    }

    @Test
    public void chosenLayersDrawOnlyTheirPlacesAndNoneClearsThem() {
        Backend.start();
        MapView map = startMain().get().findViewById(R.id.map);
        // as CustomLayersComponent's view button sends it: city Yazd, a level-2 and a level-3 layer
        Message.obtain(MapViewController.sharedHandler, 1, Arrays.asList(12867, Arrays.asList(21, 411))).sendToTarget();
        Backend.await(() -> !markers(map).isEmpty(), 10000);
        assertEquals(Arrays.asList("رستوران سنتی ملک التجار", "مسجد جامع یزد"), markers(map));

        // An empty layer list clears the markers without a backend round trip, so one idle is
        // enough.
        Message.obtain(MapViewController.sharedHandler, 1, Arrays.asList(12867, new ArrayList<Integer>())).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertTrue(markers(map).isEmpty());
    }
}
