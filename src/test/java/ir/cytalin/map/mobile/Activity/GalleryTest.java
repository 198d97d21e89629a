/*
 * Checks a place's gallery screen against the backend. popInfo posts an op=getPopupInf request and
 * parses the answer into a PopInfoResponse, which open passes as the "popInfo" extra. photo reads
 * the bitmap shown on a pager page, or null while that page has no photo yet. assertGround tells
 * the seed photos apart by one pixel near the bottom edge. One test walks a two-photo place
 * through thumbnails, loading a page when it is shown and saving the shown photo; the other opens
 * a place with no photos.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.adapter.GalleryPagerAdapter;
import server.StandInBackend;

/** A place's photo gallery: thumbnails, one page per photo loaded when shown, saving the shown photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The place as the info sheet receives it (op=getPopupInf), which it hands to the gallery. */
    private static PopInfoResponse popInfo(String gid) throws Exception {
        // setDoOutput makes the connection send a request body, here the form-encoded parameters;
        // getInputStream below then carries out the request.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/PublicSearchMobile").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("op=getPopupInf&tbl=point&gid=" + gid).getBytes(StandardCharsets.UTF_8));
        // Read as UTF-8 because names in the answer are in Persian script.
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), PopInfoResponse.class);
    }

    private static GalleryInfoActivity open(String gid) throws Exception {
        // Only the extra is set; buildActivity supplies the component.
        Intent intent = new Intent().putExtra("popInfo", popInfo(gid));
        return Robolectric.buildActivity(GalleryInfoActivity.class, intent).setup().get();
    }

    private static Bitmap photo(GalleryPagerAdapter adapter, int page) {
        ImageView view = adapter.getPage(page).findViewById(R.id.bigGallery);
        // A page whose photo is not loaded has no drawable; the tests read that null as not shown
        // yet.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The seed photos are sky over a ground of the place's colour: the bottom row tells them apart. */
    private static void assertGround(int red, int blue, Bitmap bitmap) {
        // Sampled at the middle column, 10 px above the bottom, inside the ground band.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 10);
        // A tolerance of 12 per channel absorbs JPEG compression changes to the colour.
        assertEquals(red, Color.red(pixel), 12);
        assertEquals(blue, Color.blue(pixel), 12);
    }

    @Test
    public void placeWithTwoPhotosShowsBothAndSavesTheShownOne() throws Exception {
        StandInBackend backend = Backend.start();
        // The backend's photo ids for place 101, in order; thumbnails and pages are compared
        // against this list.
        List<String> ids = backend.data.place("101").photos;
        GalleryInfoActivity activity = open("101");
        LinearLayout thumbnails = activity.findViewById(R.id.gallery);
        ViewPager pager = activity.findViewById(R.id.pager);
        final GalleryPagerAdapter adapter = (GalleryPagerAdapter) pager.getAdapter();
        // Waits for both pages and for the first page's photo, since the photo is loaded later
        // than the page list.
        Backend.await(() -> adapter.getCount() == 2 && photo(adapter, 0) != null, 10000);

        assertEquals(2, thumbnails.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each thumbnail and page is tagged with its photo id, in the same order as the
            // backend's list.
            assertEquals(ids.get(i), thumbnails.getChildAt(i).getTag());
            assertEquals(ids.get(i), adapter.getPage(i).getTag());
        }
        assertEquals("هتل سنتی داد", ((TextView) adapter.getPage(0).findViewById(R.id.title_feature)).getText().toString());
        // The first photo has a high red and low blue ground, the second the reverse, so a swapped
        // order fails.
        assertGround(200, 40, photo(adapter, 0));
        // The second page exists, but its photo is not fetched until that page is shown.
        assertEquals(null, photo(adapter, 1));

        // Clicking a thumbnail moves the pager to that page, which then loads its photo.
        thumbnails.getChildAt(1).performClick();
        Backend.await(() -> photo(adapter, 1) != null, 10000);
        assertEquals(1, pager.getCurrentItem());
        assertGround(40, 200, photo(adapter, 1));

        activity.findViewById(R.id.save_pic).performClick();
        // The shown (second) photo is saved under the external storage directory, named by its id
        // with a .jpeg suffix.
        File saved = new File(Environment.getExternalStorageDirectory(), "MapCytalin/gallery/" + ids.get(1) + ".jpeg");
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // The bytes 0xFF 0xD8 open every JPEG stream, so the saved file holds encoded image data.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    @Test
    public void placeWithoutPhotosShowsNone() throws Exception {
        Backend.start();
        GalleryInfoActivity activity = open("103");
        View loading = activity.findViewById(R.id.loading);
        // The loading view is hidden once the photo list has been received, even when it is empty.
        Backend.await(() -> loading.getVisibility() == View.GONE, 10000);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.gallery)).getChildCount());
        // Both the thumbnail strip and the pager stay empty.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
