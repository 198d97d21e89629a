/*
 * Tests the two special-travel screens, which fill spinners and expandable lists from Volley
 * requests to the backend, and checks the places shown and the intent a tap sends to MainActivity.
 * A listener on the app's request queue keeps pending at requests queued minus requests finished,
 * and settle() idles the main looper in 20 ms steps until that count is zero, so each check sees
 * every reply. choose() only changes a spinner's selection; the request it causes is sent when
 * settle() runs the looper.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.android.volley.RequestQueue;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Special travel: places of the chosen province, county and theme from the stand-in, handed on to the map. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTravelTest {
    /**
     * Written by the request listener and read by settle(); it reaches zero only when every queued
     * request has finished.
     */
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void countRequests() {
        Backend.start();
        // Registered right after the backend starts, so every request the screens send is counted
        // once when queued and once when finished.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    /** Lays the screen out (spinner selections fire then) until every request sent has been answered. */
    private void settle() {
        // Each poll idles the looper 20 ms before reading the count, so posted callbacks and
        // spinner selections run; the wait gives up after 10000 ms.
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return pending.get() == 0;
        }, 10000);
    }

    private static void choose(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop does not stop at a match: with several matches the last is selected, and
            // with none the selection stays as it was.
            if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    private static List<String> names(ExpandableListAdapter adapter, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // Each child is a map with the place name under typeName.
            names.add(((HashMap<String, String>) adapter.getChild(group, i)).get("typeName"));
        }
        return names;
    }

    /**
     * The next started activity must be MainActivity with the tapped place under recommend_item
     * and a list of listSize entries under list_recommend.
     */
    private static void assertStartsMapWith(android.app.Activity a, String place, int listSize) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(place, ((HashMap<String, String>) started.getSerializableExtra("recommend_item")).get("typeName"));
        assertEquals(listSize, ((ArrayList<?>) started.getSerializableExtra("list_recommend")).size());
    }

    @Test
    public void newScreenListsAProvincesRestaurantsNarrowsThemByCountyAndOpensTheMap() {
        // The stored current_state decides which province the new screen loads first.
        SharedPreferencesManagment.setString(RuntimeEnvironment.getApplication(), "current_state", "تهران");
        SpecialTravelNewActivity a = Robolectric.buildActivity(SpecialTravelNewActivity.class).setup().get();
        settle();
        ExpandableListView list = a.findViewById(R.id.ContentRecyclerView);
        // Before any category card is tapped, group 0 holds the one place of that province.
        assertEquals(Arrays.asList("برج میلاد"), names(list.getExpandableListAdapter(), 0));

        // Switching the province spinner reloads the places for the chosen province once settle()
        // runs.
        choose((Spinner) a.findViewById(R.id.state), "یزد");
        settle();
        a.findViewById(R.id.ParkVaResturanCardView).performClick();
        list.expandGroup(0);
        settle();
        assertEquals(Arrays.asList("رستوران سنتی ملک التجار", "رستوران مهریز"), names(list.getExpandableListAdapter(), 0));

        // another category picked while a group loads: its late reply stays out of the new groups
        a.findViewById(R.id.AmakeneEghamatiCardView).performClick();
        list.expandGroup(0);
        a.findViewById(R.id.ParkVaResturanCardView).performClick();
        settle();
        assertEquals(Arrays.asList("رستوران سنتی ملک التجار", "رستوران مهریز"), names(list.getExpandableListAdapter(), 0));

        // Choosing a county reloads the data, so the group is expanded again before reading it.
        choose((Spinner) a.findViewById(R.id.city), "مهریز");
        settle();
        list.expandGroup(0);
        settle();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(Arrays.asList("رستوران مهریز"), names(adapter, 0));

        // The flat position of child 0 in group 0 is worked out so performItemClick fires the
        // child click listener as a real tap would.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(adapter.getChildView(0, 0, false, null, list), flat, 0);
        // The list handed on has one entry, the only place left after the county filter.
        assertStartsMapWith(a, "رستوران مهریز", 1);
    }

    @Test
    public void olderScreenRecommendsAProvincesPlacesAndOpensTheMap() {
        SpecialTravelActivity a = Robolectric.buildActivity(SpecialTravelActivity.class).setup().get();
        settle();
        choose((Spinner) a.findViewById(R.id.state), "تهران");
        settle();
        RecyclerView recommended = a.findViewById(R.id.recommended_cytalin);
        // The older screen recommends one place for the chosen province.
        assertEquals(1, recommended.getAdapter().getItemCount());

        ExpandableListView heritage = a.findViewById(R.id.BastaniExpandableListView);
        heritage.expandGroup(0);
        settle();
        assertEquals(Arrays.asList("کاخ گلستان"), names(heritage.getExpandableListAdapter(), 0));

        recommended.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The recommended row hands on its own place, not the item shown in the heritage list.
        assertStartsMapWith(a, "برج میلاد", 1);
    }
}
