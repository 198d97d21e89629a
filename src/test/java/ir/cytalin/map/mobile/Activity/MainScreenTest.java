/*
 * Tests MainActivity against the backend. It covers a search result or recommendation list passed
 * in the intent, the drawer's user, city and unread count, sign-out, and the circle menu's add
 * flow. Intent data is fetched through ask, so the extras hold the server's own answers. markers
 * lists the titles of the ItemizedIconOverlay items on the map. texts flattens every TextView
 * under a view into newline-ended lines. awaitSheet steps the looper until the info sheet starts
 * with a given title. The tests then compare markers, map centre, sheet text and started intents.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.ResultSearchItem;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.NotificationStore;
import server.StandInBackend;

/** MainActivity: a search result or recommendations from its intent, the drawer, the circle menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Only the data list of the search answer is read; Gson fills it by field name and ignores
     * other keys.
     */
    private static class Found { List<ResultSearchItem> data; }

    /** The stand-in's answer, as the screen sending MainActivity's extras gets it. */
    private static <T> T ask(String path, String arg, TypeToken<T> type) throws Exception {
        // The argument is URL-encoded and appended to path, so path must already end with the
        // parameter name and '='.
        try (InputStream in = new URL("http://127.0.0.1:18080/" + path + URLEncoder.encode(arg, "UTF-8")).openStream()) {
            // The TypeToken carries the generic type, so lists and maps come back with their
            // declared element types.
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type.getType());
        }
    }

    private static void awaitSheet(MainActivity main, String title) {
        Backend.await(() -> {
            // Each poll advances the main looper 100 ms, so posted UI work and callbacks run
            // between checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Requiring the title followed by "\n" means the first TextView must equal the title
            // exactly, not merely start with it.
            return texts(main.findViewById(R.id.containerFeatureInfoFix)).startsWith(title + "\n");
        }, 10000);
    }

    private static String texts(View view) {
        // A TextView ends the walk on that branch; other groups are searched depth first, and
        // views that are neither give "".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    private static List<String> markers(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Only ItemizedIconOverlay overlays add titles; for any other overlay the loop condition
        // fails before the cast is reached.
        for (Overlay o : ((MapView) main.findViewById(R.id.map)).getOverlays())
            for (int i = 0; o instanceof ItemizedIconOverlay && i < ((ItemizedIconOverlay<?>) o).size(); i++)
                titles.add(((ItemizedIconOverlay<?>) o).getItem(i).getTitle());
        return titles;
    }

    private static void assertCentre(MainActivity main, double lat, double lon) {
        IGeoPoint centre = ((MapView) main.findViewById(R.id.map)).getMapCenter();
        // A tolerance of 1e-4 degrees on each coordinate.
        assertEquals(lat, centre.getLatitude(), 1e-4);
        assertEquals(lon, centre.getLongitude(), 1e-4);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void searchResultIsShownWithItsDetailsSharedFromTheCircleMenuAndRemoved() throws Exception {
        Backend.start();
        // The first result for the query is passed as "feature", together with the query text, as
        // the search screen would send them.
        ResultSearchItem hotel = ask("SearchMobile?s=", "داد", new TypeToken<Found>() {}).data.get(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("feature", hotel).putExtra("query", "داد")).setup();
        MainActivity main = controller.get();
        awaitSheet(main, "هتل سنتی داد");
        // Exactly one marker, for the result itself.
        assertEquals(List.of("هتل سنتی داد"), markers(main));
        // The map is centred on the result at 31.8953, 54.3702.
        assertCentre(main, 31.8953, 54.3702);
        assertEquals("داد", text(main, R.id.query));

        // Opens the sheet's circle menu, then its share button.
        main.findViewById(R.id.wrap_bookmark_icon_bottom_sheet).performClick();
        main.findViewById(R.id.share_new_feature_FAB_botton).performClick();
        // The started intent is a chooser; the send intent itself is carried in its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text joins name and address in a fixed format, including the spaces and blank
        // line.
        assertEquals("نام مکان : هتل سنتی داد \n\n آدرس : یزد، یزد", send.getStringExtra(Intent.EXTRA_TEXT));

        View search = main.findViewById(R.id.search_button);
        // The search button's tag reads "remove" while a result is shown and switches to "search"
        // once it is cleared.
        assertEquals("remove", search.getTag());
        search.performClick();
        // One second lets the removal's posted steps and the sheet hiding finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("search", search.getTag());
        assertEquals("", text(main, R.id.query));
        assertTrue(markers(main).isEmpty());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(main.findViewById(R.id.InfoSheet)).getState());

        // back from another screen, the removed result stays removed
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(markers(main).isEmpty());
        assertEquals("", text(main, R.id.query));
    }

    @Test
    public void recommendationsAreMarkedAndTheChosenOneShownInTheSheet() throws Exception {
        Backend.start();
        // Recommendations for the province query, as a list of string maps.
        ArrayList<HashMap<String, String>> list = ask("PublicSearchMobile?op=getSpecialsMobile&code=0&ostan=", "یزد",
                new TypeToken<ArrayList<HashMap<String, String>>>() {});
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("recommend_item", list.get(1)).putExtra("list_recommend", list)).setup().get();
        awaitSheet(main, "مسجد جامع یزد");
        // All three items are marked, in list order, while the sheet shows only the chosen one.
        assertEquals(List.of("هتل سنتی داد", "مسجد جامع یزد", "باغ پهلوانپور"), markers(main));
        // The map is centred on the chosen item.
        assertCentre(main, 31.9016, 54.3687);
    }

    @Test
    public void drawerShowsUserCityAndUnreadCountAndSignOutClearsTheUser() {
        StandInBackend backend = Backend.start();
        CityDatabase cities = CityDatabase.getInstance(RuntimeEnvironment.getApplication());
        // fillTable populates the city table so that getCity(12868) can return a row.
        cities.fillTable();
        // as ListNewCityActivity and NewLoginActivity store them
        SharedPreferencesManagment.saveObject(PreferenceKey.ItemSelectedNewCity, cities.getCity(12868));
        // The first seeded user's entity is stored as the signed-in profile.
        SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER, backend.data.users.get(0).entity());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("علی رضایی", text(main, R.id.profile_name_in_menu));
        assertEquals(View.GONE, shown(main, R.id.login_link_in_menu));
        // The expected city title has two spaces between the prefix and the name.
        assertEquals("شهر  مهریز", text(main, R.id.city_title));
        // MainActivity fetches the stand-in's three notifications itself
        Backend.await(() -> "3".equals(text(main, R.id.number_not_read_notification)), 10000);
        // The drawer shows the same count as the toolbar badge.
        assertEquals("3", text(main, R.id.number_not_read_notification_in_menu));
        NotificationStore.create(main).markAllRead();
        // pause and resume make the screen read the store again; with every notification read, the
        // alarm badge hides.
        controller.pause().resume();
        assertEquals(View.GONE, shown(main, R.id.wrap_alarm_notification));

        // Sign-out first shows a confirmation view.
        main.findViewById(R.id.wrap_account_main_menu).performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.log_out_confirm_user_view));
        main.findViewById(R.id.ok_confirm_button).performClick();
        // Confirming removes the stored profile and switches the drawer back to the login link.
        assertNull(SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER));
        assertEquals(View.GONE, shown(main, R.id.profile_name_in_menu));
        assertEquals(View.VISIBLE, shown(main, R.id.login_link_in_menu));
    }

    @Test
    public void addAsksToLogInThenStartsTheAddScreenWhoseResultShowsTheSnackbar() {
        StandInBackend backend = Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no profile stored, the add button shows a login dialog and starts nothing.
        main.findViewById(R.id.add_point_circle_menu).performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.wrap_login_dialogs));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The dialog's sign-up button is found by tag across the whole window.
        main.getWindow().getDecorView().findViewWithTag("signup").performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The action extra is checked as spelled, "singup".
        assertEquals("singup", login.getStringExtra("action"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second later the login dialog has been hidden.
        assertEquals(View.GONE, shown(main, R.id.wrap_login_dialogs));

        SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER, backend.data.users.get(0).entity());
        // With a profile stored, the same button starts AddFeatureActivity for a result.
        main.findViewById(R.id.add_point_circle_menu).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddFeatureActivity.class.getName(), add.intent.getComponent().getClassName());
        // Request code 120 is the one the result below must match.
        assertEquals(120, add.requestCode);
        // The current map zoom is passed; -1 would mean the extra is missing.
        assertEquals(((MapView) main.findViewById(R.id.map)).getZoomLevel(), add.intent.getIntExtra("zoom", -1));

        // Delivering RESULT_OK with status "ok" makes the screen show a snackbar, whose text is
        // then searched in the coordinator layout.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("status", "ok"));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(main.findViewById(R.id.coordinatorLayout)).contains("مکان با موفقیت ثبت و بعد از تایید"));
    }
}
