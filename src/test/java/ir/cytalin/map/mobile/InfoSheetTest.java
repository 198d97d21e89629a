/*
 * Drives MainActivity under Robolectric against the local backend, feeding map taps straight to
 * the map's MapEventsOverlay and checking the bottom info sheet and its buttons. Each test starts
 * from openMap, which gives a fresh backend and a fresh activity. tap zooms onto a point, sends a
 * single-tap event and waits until the map's progress view is hidden, so the place request has
 * come back. press sends the same tap without waiting, so the place is still loading. Checks read
 * the sheet's text through texts and look at started intents, the bookmark table and the editor's
 * result handed back to MainActivity.
 */
package ir.cytalin.map.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.support.design.widget.BottomSheetBehavior;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.cytalin.map.mobile.Activity.EditFeatureActivity;
import ir.cytalin.map.mobile.Activity.MainActivity;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.CategoryDao;
import ir.cytalin.map.mobile.database.DatabaseHelper;
import server.StandInBackend;

/** A tap on the map shows the place in the info sheet; the sheet's call, bookmark, share and edit actions. */
@RunWith(RobolectricTestRunner.class)
public class InfoSheetTest {
    /** Seed place 101, "هتل سنتی داد". */
    private static final GeoPoint HOTEL = new GeoPoint(31.8953, 54.3702);
    /**
     * Kept in a field so the edit test can take a seeded user from backend.data.
     */
    private StandInBackend backend;
    private MainActivity main;

    @Before
    public void openMap() {
        backend = Backend.start();
        // The flag is static on AppController, so it is cleared before each activity starts
        // instead of relying on whatever an earlier test left in it.
        AppController.isAddingPoint = false;
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before any tap is projected to pixels.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A single tap on the map at this point, zoomed in on it; waits until the sheet has settled. */
    private void tap(GeoPoint point) {
        // The tap is sent first; the wait below only ends once the progress view it triggers is no
        // longer visible. If that view is already hidden at the first check, the wait ends at
        // once.
        press(point);
        View progress = main.findViewById(R.id.map_progress);
        Backend.await(() -> {
            // Each poll also advances the main looper by 100 ms, so delayed posts such as the
            // sheet's animation steps can run between checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return progress.getVisibility() != View.VISIBLE;
        }, 10000);
        // Two more seconds on the looper let the sheet reach a settled state before the caller
        // reads it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The tap alone: the place it loads is still on its way. */
    private void press(GeoPoint point) {
        MapView map = main.findViewById(R.id.map);
        // Zooming and centring on the point first puts it at the view's centre, so the pixel
        // position computed next falls inside the map.
        map.getController().setZoom(17.0);
        map.getController().setCenter(point);
        Point px = map.getProjection().toPixels(point, null);
        // The synthetic event is an ACTION_UP at the projected pixel with down and event time 0.
        // Every MapEventsOverlay on the map receives it, and other overlays are skipped.
        for (Overlay overlay : map.getOverlays())
            if (overlay instanceof MapEventsOverlay)
                ((MapEventsOverlay) overlay).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px.x, px.y, 0), map);
    }

    private int sheetState() {
        // Reads the state from the BottomSheetBehavior attached to the InfoSheet view.
        return BottomSheetBehavior.from(main.findViewById(R.id.InfoSheet)).getState();
    }

    /**
     * Depth-first walk that appends each TextView's text followed by a newline, EditTexts
     * included. Visibility is not checked, so hidden views count too. Example: a group holding
     * TextViews "a" and "b" gives "a\nb\n", and a view with no TextView inside gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    @Test
    public void tapOnPlaceFillsTheSheetAndPhoneDials() {
        tap(HOTEL);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        // The fixed part of the sheet holds exactly two text views here: the place name, then its
        // address line.
        assertEquals("هتل سنتی داد\nیزد، یزد\n", texts(main.findViewById(R.id.containerFeatureInfoFix)));
        String rows = texts(main.findViewById(R.id.containerFeatureInfoFloat));
        assertTrue(rows, rows.contains("0355550101") && rows.contains("خیابان امام، کوچه ۱۸") && rows.contains("hotel101.example"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ContainerSinglePicPop).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.singlePicPop)).getDrawable());

        main.findViewById(R.id.wrap_phone_icon_bottom_sheet).performClick();
        // getNextStartedActivity removes the intent it returns, so the dial intent is used up
        // here. The null check further down therefore means that nothing new was started.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel:" followed by the phone number shown in the sheet's rows.
        assertEquals("tel:0355550101", dial.getDataString());

        // while the next tap's place loads, the sheet's phone button and row, share and bookmark do nothing
        ViewGroup floating = main.findViewById(R.id.containerFeatureInfoFloat);
        // press, not tap: the second place is still loading while the buttons below are clicked.
        press(HOTEL);
        // Only the row whose text contains the phone number is clicked.
        for (int i = 0; i < floating.getChildCount(); i++)
            if (texts(floating.getChildAt(i)).contains("0355550101")) floating.getChildAt(i).performClick();
        main.findViewById(R.id.wrap_phone_icon_bottom_sheet).performClick();
        main.findViewById(R.id.wrap_share_icon_bottom_sheet).performClick();
        main.findViewById(R.id.wrap_bookmark_icon_bottom_sheet).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The bookmark form stays GONE, so the bookmark click during loading did not open it.
        assertEquals(View.GONE, main.findViewById(R.id.bookmarking_new_feature_view).getVisibility());
    }

    @Test
    public void tapOnEmptyGroundHidesTheSheet() {
        tap(HOTEL);
        // The second tap, away from the hotel, must hide the sheet the first tap showed.
        tap(new GeoPoint(31.80, 54.20));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
    }

    @Test
    public void bookmarkNeedsANameThenSavesThePlace() {
        tap(HOTEL);
        // The form opens with its name field filled from the place shown in the sheet.
        main.findViewById(R.id.wrap_bookmark_icon_bottom_sheet).performClick();
        View form = main.findViewById(R.id.bookmarking_new_feature_view);
        assertEquals(View.VISIBLE, form.getVisibility());
        EditText name = form.findViewById(R.id.value);
        assertEquals("هتل سنتی داد", name.getText().toString());

        name.setText("");
        // An empty name is refused: the form stays open and shows the warning text.
        form.findViewById(R.id.save_bookmark).performClick();
        TextView warning = form.findViewById(R.id.warning_massege_bookmarking_view);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("نامی را وارد کنید", warning.getText().toString());

        name.setText("هتل داد");
        form.findViewById(R.id.save_bookmark).performClick();
        // Two seconds on the looper let the save finish and the form close.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, form.getVisibility());
        Cursor saved = new DatabaseHelper(main).getReadableDatabase().rawQuery("SELECT name, gid, lat, lon FROM book_mark_location", null);
        // A count of exactly one relies on the bookmark table being empty when the test begins.
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        assertEquals("هتل داد", saved.getString(0));
        assertEquals("101", saved.getString(1));
        // lat and lon are stored as text and parsed back, so they are compared within 1e-4 rather
        // than exactly.
        assertEquals(HOTEL.getLatitude(), Double.parseDouble(saved.getString(2)), 1e-4);
        assertEquals(HOTEL.getLongitude(), Double.parseDouble(saved.getString(3)), 1e-4);
        saved.close();

        // with no place pending, as from the circle menu's bookmark button, the current location is saved
        AppController.currentLocation = new GeoPoint(31.90, 54.36);
        // The same form view is reused, so the name field read earlier is filled again here.
        main.findViewById(R.id.bookmar_new_feature_FAB_botton).performClick();
        name.setText("خانه");
        form.findViewById(R.id.save_bookmark).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, form.getVisibility());
        saved = new DatabaseHelper(main).getReadableDatabase().rawQuery("SELECT gid, lat FROM book_mark_location WHERE name = 'خانه'", null);
        assertTrue(saved.moveToFirst());
        // With no place pending, the saved row has a NULL gid.
        assertNull(saved.getString(0));
        // The stored text is Double.toString of 31.90, which is "31.9".
        assertEquals("31.9", saved.getString(1));
        saved.close();
    }

    @Test
    public void shareSendsTheNameAndLocation() {
        tap(HOTEL);
        main.findViewById(R.id.wrap_share_icon_bottom_sheet).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share intent is wrapped in a chooser; the real send intent is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the place name and its address line with the fixed labels and
        // spacing shown.
        assertEquals("نام مکان : هتل سنتی داد \n\n آدرس : یزد، یزد", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editAsksToLogInThenOpensTheEditorAndTheSheetShowsTheEdit() {
        tap(HOTEL);
        main.findViewById(R.id.wrap_edit_icon_bottom_sheet).performClick();
        // Without a saved profile the edit button opens the login dialog and shows the add-feature
        // title instead of the menu title.
        assertEquals(View.VISIBLE, main.findViewById(R.id.wrap_login_dialogs).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wrap_title_for_add_feature_login_dialog).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wrap_title_for_login_from_menu_login_dialog).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Saving the first seeded user as PROFILE_USER counts as logged in for the next click.
        SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER, backend.data.users.get(0).entity());
        main.findViewById(R.id.wrap_edit_icon_bottom_sheet).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditFeatureActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is started for a result with request code 121, and receiveResult below looks
        // the request up by the same intent.
        assertEquals(121, edit.requestCode);
        assertEquals("101", ((PopInfoResponse) edit.intent.getSerializableExtra("popInfoResponse")).getGid());

        // the editor stores a new name at the backend, and the sheet then shows it
        CategoryDao.create().downloadCategories();
        Backend.await(() -> CategoryDao.create().countCategories() > 0, 10000);
        EditFeatureActivity editor = Robolectric.buildActivity(EditFeatureActivity.class, edit.intent).setup().get();
        ViewGroup names = editor.findViewById(R.id.wrap_name_field);
        // The name field is added and filled asynchronously, so the test waits for a child view
        // with a non-empty value before it edits it.
        Backend.await(() -> names.getChildCount() > 0 && ((EditText) names.findViewById(R.id.value)).length() > 0, 10000);
        ((EditText) names.findViewById(R.id.value)).setText("هتل داد یزد");
        editor.findViewById(R.id.submit).performClick();
        Backend.await(editor::isFinishing, 10000);
        // Hands the editor's result code and intent back to MainActivity as the result of the
        // request it made with this intent.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // A new tap loads the place again from the backend, which now returns the edited name.
        tap(HOTEL);
        assertEquals("هتل داد یزد\nیزد، یزد\n", texts(main.findViewById(R.id.containerFeatureInfoFix)));
    }
}
