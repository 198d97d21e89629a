/*
 * Exercises the add and edit forms, whose spinners and fields appear only after asynchronous work.
 * signIn stores an encrypted token of the first seeded user before each test, so the forms can
 * send requests as that user. The helpers drive these dynamic views. all walks the
 * R.id.container_form tree depth first and returns the views of one type in layout order. select
 * changes a spinner and advances the main looper so its listener fires, and position finds a
 * spinner item by its text. Backend.await sits between steps because each selection changes the
 * form only after posted work runs.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.EncryptString;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import server.Seed;
import server.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class FormActivitiesTest {
    /**
     * Started afresh in signIn for each test; the tests read its data to check what was stored.
     */
    private StandInBackend backend;
    /**
     * The Robolectric application, used as the context for intents and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Spinners tell their listener of a new selection once laid out, as on a device (not at once, twice).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = Backend.start();
        // LoginActivity keeps the token encrypted; the forms decrypt it before sending.
        SharedPreferencesManagment.setString(app, "user_token",
                new EncryptString().encrypt(backend.data.users.get(0).token));
    }

    @After
    public void restoreSpinners() {
        // Clearing the property keeps real-spinner selection from carrying over to other test
        // classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void addingCascadesTheSpinnersAndStoresTheFilledFormWithItsComboAnswer() {
        // The extras give the form a zoom of 17 and a position of lat 31.9, lon 54.37.
        Intent intent = new Intent(app, AddingActivity.class)
                .putExtra("zoom", 17).putExtra("lat", 31.9).putExtra("lon", 54.37);
        final AddingActivity activity = Robolectric.buildActivity(AddingActivity.class, intent).setup().get();
        final List<Spinner> spinners = all(activity, Spinner.class);
        Backend.await(() -> spinners.get(0).getCount() == 5, 5000);   // "not selected" + 4 types

        select(spinners.get(0), 4);                                    // تفریحی
        // After choosing position 4, the test needs both the second spinner filled with three
        // entries and the first text inputs present before it can choose a subgroup.
        Backend.await(() -> spinners.get(1).getCount() == 3 && !all(activity, EditText.class).isEmpty(), 5000);
        select(spinners.get(1), 1);                                    // رستوران
        // Choosing position 1 adds one more spinner to the form, bringing the total to four.
        Backend.await(() -> all(activity, Spinner.class).size() == 4, 5000);  // its food combo box

        // Read before any submit, so the new place is expected at index before afterwards.
        int before = backend.data.places().size();
        List<EditText> inputs = all(activity, EditText.class);
        // The first button inside the form container is the submit button.
        Button submit = all(activity, Button.class).get(0);
        submit.performClick();                                         // the name is required
        // The error is set by the click itself and the place count is unchanged, so validation
        // runs before any request.
        assertEquals("نام الزامی است.", inputs.get(0).getError().toString());
        assertEquals(before, backend.data.places().size());

        inputs.get(0).setText("کافه آزمایشی");
        // Index 2 is the field later stored under Seed.ADDRESS; index 1 is left empty.
        inputs.get(2).setText("خیابان آزمایش");
        // all() is called again because the fourth spinner was added after this point; position 2
        // chooses the value checked under Seed.FOOD.
        select(all(activity, Spinner.class).get(3), 2);                 // فست فود
        submit.performClick();
        Backend.await(activity::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new place is appended, so it sits at the old size as its index.
        Seed.Place place = backend.data.places().get(before);
        assertEquals("کافه آزمایشی", place.name);
        assertEquals(41, place.categoryId);
        assertEquals("خیابان آزمایش", place.fields.get(Seed.ADDRESS));
        assertEquals("فست فود", place.fields.get(Seed.FOOD));
    }

    @Test
    public void editingLoadsTheSeededPlaceAndSavesAChangeAfterAGroupChange() {
        // Only gid and tbl are set in the JSON; the other fields of PopInfoResponse stay at their
        // defaults.
        PopInfoResponse pop = new Gson().fromJson("{\"gid\":\"104\",\"tbl\":\"point\"}", PopInfoResponse.class);
        Intent intent = new Intent(app, EditingActivity.class).putExtra("zoom", 17).putExtra("popInfoResponse", pop);
        final EditingActivity activity = Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
        // A button appears only once the place and its fields have been loaded.
        Backend.await(() -> !all(activity, Button.class).isEmpty(), 5000);
        List<EditText> inputs = all(activity, EditText.class);
        assertEquals("رستوران سنتی ملک التجار", inputs.get(0).getText().toString());

        // another group rebuilds the fields from its definitions, keeping what was there
        select(all(activity, Spinner.class).get(1), position(all(activity, Spinner.class).get(1), "پارک"));
        // The form counts as rebuilt when it again has three spinners and a button.
        Backend.await(() -> all(activity, Spinner.class).size() == 3 && !all(activity, Button.class).isEmpty(), 5000);
        inputs = all(activity, EditText.class);
        // Inputs are collected again because the old EditTexts were replaced; index 2 still
        // carries the value loaded before the group change.
        assertEquals("بازار خان", inputs.get(2).getText().toString());
        inputs.get(0).setText("پارک ملک");
        all(activity, Button.class).get(0).performClick();
        Backend.await(activity::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("پارک ملک", backend.data.place("104").name);
        // The group change is saved as well as the new name.
        assertEquals(42, backend.data.place("104").categoryId);
    }

    private static void select(Spinner spinner, int position) {
        // setSelection alone only records the position; advancing the looper 100 ms lets the
        // layout pass and the selection callback run, which real-spinner selection needs.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int position(Spinner spinner, String name) {
        // Throws with the missing label, so a failed lookup names what it searched for.
        for (int i = 0; i < spinner.getCount(); i++) if (name.equals(spinner.getItemAtPosition(i).toString())) return i;
        throw new AssertionError(name);
    }

    private static <T extends View> List<T> all(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only views under R.id.container_form are searched, so views elsewhere on the screen
        // never shift the indexes the tests use.
        collect(activity.findViewById(R.id.container_form), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The root itself counts when it matches, and a parent is added before its children, which
        // gives layout order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
