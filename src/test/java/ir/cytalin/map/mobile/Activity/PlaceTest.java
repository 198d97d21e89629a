/*
 * Drives the place-adding, category-picker and place-editing screens under Robolectric against the
 * backend from Backend.start(), then checks what that backend stored and what its search endpoints
 * answer. Each test logs in by saving the backend's first user as the profile, fills the local
 * category table when it needs one, and opens a screen with an Intent. Picker and cropper
 * activities are never run; their answers are fed back with receiveResult against the intent the
 * screen started. Asynchronous work is waited on with Backend.await, which polls a condition for
 * up to 10000 ms, and a window layout makes RecyclerViews bind their rows before rows are tapped.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.CategoryDao;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.Seed;
import server.StandInBackend;

/** Adding a place (category, fields, photo, upload), the category picker, and editing a place. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    /**
     * Set in logIn; its data holds the seeded users, categories and places, and it is read after
     * each submit to see what the app actually sent.
     */
    private StandInBackend backend;

    @Before
    public void logIn() {
        // The profile must be saved before any screen opens, because the screens send it with
        // their requests; the sign-out case later clears this same preference.
        backend = Backend.start();
        SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER, backend.data.users.get(0).entity());
    }

    @Test
    public void pickerDownloadsCategoriesWhenEmptyThenReturnsTheChosenOne() {
        // With an empty category table the picker finishes at once and starts a download, so a
        // second picker is needed once the local count equals the backend's category count.
        ListCategoryActivity first = Robolectric.buildActivity(ListCategoryActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Backend.await(() -> CategoryDao.create().countCategories() == backend.data.categories.size(), 10000);

        ListCategoryActivity picker = Robolectric.buildActivity(ListCategoryActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.expanded_list);
        // Before any row is tapped the adapter holds 4 items.
        assertEquals(4, list.getAdapter().getItemCount());
        // The three names walk one path down the tree, and each must be visible only after the one
        // before it was tapped, which clickRow checks with isShown.
        clickRow(picker, list, "تفریحی");
        clickRow(picker, list, "رستوران");
        clickRow(picker, list, "فست فود");
        picker.findViewById(R.id.submit_button).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the chosen leaf as a serializable ItemCategoryLevelThree under
        // selected_item; 412 is the id of the third row tapped.
        assertEquals(412, ((ItemCategoryLevelThree) shadow.getResultIntent().getSerializableExtra("selected_item")).id);
    }

    @Test
    public void addPlaceWithCategoryFieldAndPhotoIsStoredAndFound() throws Exception {
        // Category 411 is chosen through a faked picker result, which makes the screen build its
        // name field and extra fields.
        AddFeatureActivity add = openAddWithCategory(411);
        type(nameField(add), "کافه آزمایشی");
        // The first child of wrap_extrafield is the field the backend stores under Seed.ADDRESS,
        // as the assertion after the submit shows.
        type((ViewGroup) ((ViewGroup) add.findViewById(R.id.wrap_extrafield)).getChildAt(0), "کوچه آزمون");

        RecyclerView photos = add.findViewById(R.id.horizontal_photo_gallery_recycler_view);
        addPhotos(add, photos, 2);
        // Two photos plus the add tile at position 0 give an item count of 3.
        assertEquals(3, photos.getAdapter().getItemCount());

        add.findViewById(R.id.submit).performClick();
        // The upload runs asynchronously and the activity finishes only once the server has
        // answered.
        Backend.await(add::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("ok", shadowOf(add).getResultIntent().getStringExtra("status"));

        Seed.Place stored = backend.data.places().stream().filter(p -> p.name.equals("کافه آزمایشی")).findFirst().get();
        assertEquals(411, stored.categoryId);
        assertEquals("کوچه آزمون", stored.fields.get(Seed.ADDRESS));
        assertEquals(2, stored.photos.size());
        // The place is stored at AppController.currentLocation set in openAddWithCategory,
        // GeoPoint(31.91, 54.38) in lat, lon order, so lon 54.38 and lat 31.91 come back here.
        assertEquals(54.38, stored.lon, 1e-6);
        assertEquals(31.91, stored.lat, 1e-6);
        // The new gid must turn up both in a text search for the name and in a point query at the
        // same spot, written lon first as point(54.38 31.91).
        assertTrue(post("SearchMobile", "s=" + URLEncoder.encode("کافه آزمایشی", "UTF-8")).contains("\"gid\":\"" + stored.gid + "\""));
        assertTrue(post("GetPoint", "zoom=17&p=" + URLEncoder.encode("point(54.38 31.91)", "UTF-8")).contains("\"gid\":\"" + stored.gid + "\""));
    }

    @Test
    public void submitRefusesMissingCategoryAndEmptyName() {
        // Counted first so the last assertion proves that none of the refused submits added a
        // place.
        int before = backend.data.places().size();
        AppController.currentLocation = new GeoPoint(31.91, 54.38);
        // Opened without choosing a category, so the first submit stops at the category check.
        AddFeatureActivity add = Robolectric.buildActivity(AddFeatureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFeatureActivity.class).putExtra("zoom", 17)).setup().get();
        add.findViewById(R.id.submit).performClick();
        assertEquals("انتخاب دسته الزامی است", ShadowToast.getTextOfLatestToast());

        // A category is chosen but the name stays empty, so the name check refuses next and the
        // screen must stay open.
        add = openAddWithCategory(21);
        add.findViewById(R.id.submit).performClick();
        assertEquals("نام الزامی است،وارد کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // signed out since: the server refuses, and the wait dialog goes away with the error
        SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER, null);
        // With the profile cleared the local checks pass and the request is sent, but the server
        // refuses it.
        type(nameField(add), "کافه آزمایشی");
        add.findViewById(R.id.submit).performClick();
        Backend.await(() -> "در ثبت مکان خطایی رخ داده است.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The wait dialog has to be dismissed on the error path as well, not only after a success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, backend.data.places().size());
    }

    @Test
    public void editPlaceLoadsItsValuesAndStoresTheChangedOnesAfterACategoryChange() throws Exception {
        // The edit screen needs the category table filled to show the place's category name.
        fillCategories();
        // Only gid and tbl are set; gid 102 is a seeded place whose name, category and address are
        // asserted below.
        PopInfoResponse info = new Gson().fromJson("{\"gid\":\"102\",\"tbl\":\"point\"}", PopInfoResponse.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFeatureActivity.class)
                .putExtra("popInfoResponse", info).putExtra("zoom", 17);
        EditFeatureActivity edit = Robolectric.buildActivity(EditFeatureActivity.class, intent).setup().get();
        // The place's details arrive asynchronously, and the extra fields are built only once they
        // have.
        Backend.await(() -> ((ViewGroup) edit.findViewById(R.id.wrap_extrafield)).getChildCount() > 0, 10000);

        assertEquals("ویرایش مکان", ((TextView) edit.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("آثار باستانی", ((TextView) edit.findViewById(R.id.category_field).findViewById(R.id.value_textview)).getText().toString());
        assertEquals("مسجد جامع یزد", value(nameField(edit)));
        // Kept to detect the rebuild: after the category change the first extra field has to be a
        // different view object.
        ViewGroup before = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.wrap_extrafield)).getChildAt(0);
        assertEquals("خیابان مسجد جامع", value(before));

        // another category rebuilds the fields; the name is still sent
        edit.findViewById(R.id.category_field).performClick();
        // Tapping the category field starts the picker for result; a level-two item with id 22 is
        // handed back directly, so the edit screen must accept an ItemCategoryLevelTwo too.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        ItemCategoryLevelTwo chosen = new ItemCategoryLevelTwo();
        chosen.id = 22;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_item", chosen));
        Backend.await(() -> ((ViewGroup) edit.findViewById(R.id.wrap_extrafield)).getChildAt(0) != before, 10000);
        ViewGroup address = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.wrap_extrafield)).getChildAt(0);
        type(nameField(edit), "مسجد جامع کبیر");
        type(address, "میدان مسجد");
        // Read before the submit because edit adds photos to the place's existing ones; exactly
        // two more are expected afterwards.
        int photosBefore = backend.data.place("102").photos.size();
        addPhotos(edit, edit.findViewById(R.id.horizontal_photo_gallery_recycler_view), 2);
        edit.findViewById(R.id.submit).performClick();
        Backend.await(edit::isFinishing, 10000);
        assertEquals("ok", shadowOf(edit).getResultIntent().getStringExtra("status"));
        Seed.Place stored = backend.data.place("102");
        assertEquals(22, stored.categoryId);
        assertEquals("مسجد جامع کبیر", stored.name);
        assertEquals("میدان مسجد", stored.fields.get(Seed.ADDRESS));
        assertEquals(photosBefore + 2, stored.photos.size());
    }

    /** Adds photos through the gallery's add tile and the cropper's result. */
    private static void addPhotos(Activity activity, RecyclerView photos, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Laid out again on each pass so the add tile at position 0 has a bound view holder
            // after the previous photo was added.
            layout(activity);
            photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_pic_section).performClick();
            // The add tile starts the cropper for result; its intent is taken so the answer can be
            // returned against it.
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            File photo = new File(activity.getCacheDir(), "crop" + i + ".jpg");
            // A real 64x48 JPEG is written into the cache directory, since the screen reads the
            // file the returned Uri points to.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
            // The file's Uri goes back under CROP_IMAGE_EXTRA_RESULT with RESULT_OK, as the
            // cropper would return it.
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.fromFile(photo)));
        }
    }

    @Test
    public void editOfAPlaceTheServerDoesNotKnowSaysSoAndCloses() {
        fillCategories();
        // gid 999 is not among the seeded places, so the server has no details to return for it.
        PopInfoResponse info = new Gson().fromJson("{\"gid\":\"999\",\"tbl\":\"point\"}", PopInfoResponse.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFeatureActivity.class)
                .putExtra("popInfoResponse", info).putExtra("zoom", 17);
        EditFeatureActivity edit = Robolectric.buildActivity(EditFeatureActivity.class, intent).setup().get();
        // The screen closes itself after the details request fails, leaving the retry toast as the
        // latest one.
        Backend.await(edit::isFinishing, 10000);
        assertEquals("خطا در دریافت اطلاعات،دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the add screen at a fixed location, picks categoryId through a faked picker result and
     * returns only once the name field and the extra fields both exist, so callers can type into
     * them at once.
     */
    private AddFeatureActivity openAddWithCategory(int categoryId) {
        fillCategories();
        AppController.currentLocation = new GeoPoint(31.91, 54.38);
        AddFeatureActivity add = Robolectric.buildActivity(AddFeatureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFeatureActivity.class).putExtra("zoom", 17)).setup().get();
        add.findViewById(R.id.category_field).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // Confirms that the category field launches ListCategoryActivity before its answer is
        // faked.
        assertEquals(ListCategoryActivity.class.getName(), picker.getComponent().getClassName());
        ItemCategoryLevelThree chosen = new ItemCategoryLevelThree();
        chosen.id = categoryId;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_item", chosen));
        // Both containers are filled after the category's fields load; waiting on just one could
        // let a caller type into a view that does not exist yet.
        Backend.await(() -> nameField(add).getChildCount() > 0 && ((ViewGroup) add.findViewById(R.id.wrap_extrafield)).getChildCount() > 0, 10000);
        return add;
    }

    /**
     * Downloads categories directly and waits for at least one row, a weaker wait than the picker
     * test's full count.
     */
    private void fillCategories() {
        CategoryDao.create().downloadCategories();
        Backend.await(() -> CategoryDao.create().countCategories() > 0, 10000);
    }

    /**
     * The name field is the first child of wrap_name_field; like every field used here, it wraps
     * an EditText with id value.
     */
    private static ViewGroup nameField(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.wrap_name_field)).getChildAt(0);
    }

    private static void type(ViewGroup field, String text) {
        ((EditText) field.findViewById(R.id.value)).setText(text);
    }

    private static String value(ViewGroup field) {
        return ((EditText) field.findViewById(R.id.value)).getText().toString();
    }

    /**
     * Measures and lays out the whole window at exactly 1080x1920 so RecyclerViews create their
     * rows; without it getChildAt and findViewHolderForAdapterPosition find nothing.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the row of the category tree that shows this name. */
    private static void clickRow(Activity activity, RecyclerView list, String name) {
        layout(activity);
        // Only rows attached to the list are searched, and in each the three title views are
        // checked in turn.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.title_level1, R.id.title_level2, R.id.title_level3}) {
                TextView title = row.findViewById(id);
                // The title must be shown, so text left in a hidden title level cannot match.
                if (title.isShown() && title.getText().toString().equals(name)) {
                    row.performClick();
                    // Laid out again after the tap so the rows it revealed are bound before the
                    // next call.
                    layout(activity);
                    return;
                }
            }
        }
        // Fails the test when no visible row carries the name.
        throw new AssertionError("no row " + name);
    }

    private static String post(String path, String form) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:18080/" + path)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
