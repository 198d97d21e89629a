/*
 * Fills the report screen under Robolectric, feeds back the answers of the location picker and the
 * cropper, submits, and checks the entry the backend from Backend.start() keeps in its reports
 * list. A second test checks that a report with no subject is refused before anything is sent.
 * Each test starts the backend itself, and no user is logged in.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.R;
import server.StandInBackend;

/** Sending a report: subject, description, a point picked on the map and a photo reach the reports service. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Each report field wraps an EditText with id value; field is the id of that wrapper.
     */
    private static void type(ReportsActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field).findViewById(R.id.value)).setText(text);
    }

    @Test
    public void reportWithPointAndPhotoIsStored() throws Exception {
        StandInBackend backend = Backend.start();
        ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        type(activity, R.id.title_field, "چراغ راهنمایی خراب");
        type(activity, R.id.desc_field, "تقاطع خیابان امام");

        // the point: the map overlay opens the picker, which returns the map centre
        activity.findViewById(R.id.top_view_for_open_select_location_activity).performClick();
        // The overlay on the map starts the location picker for result; the picker is not run and
        // its answer is faked below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationOverMapActivity.class.getName(), picker.getComponent().getClassName());
        // The GeoPoint goes back under point, and the screen's map is expected to centre on it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("point", (Parcelable) new GeoPoint(31.8974, 54.3676)));
        IGeoPoint centre = ((MapView) activity.findViewById(R.id.map)).getMapCenter();
        assertEquals(31.8974, centre.getLatitude(), 1e-3);
        assertEquals(54.3676, centre.getLongitude(), 1e-3);

        // the photo: the add cell opens the cropper, which returns the cropped file
        RecyclerView photos = activity.findViewById(R.id.horizontal_photo_gallery_recycler_view);
        // A zero measure and a fixed 1080x300 layout are enough for the gallery to bind position
        // 0, the add cell.
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 300);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_pic_section).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "report1.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.fromFile(photo)));
        // One photo plus the add cell gives 2 items.
        assertEquals(2, photos.getAdapter().getItemCount());

        activity.findViewById(R.id.submit).performClick();
        Backend.await(activity::isFinishing, 10000);

        assertEquals("گزارش با موفقیت ثبت گردید.", ShadowToast.getTextOfLatestToast());
        // The first stored report is read back field by field.
        Map<String, Object> stored = backend.reports.get(0);
        assertEquals("چراغ راهنمایی خراب", stored.get("title"));
        assertEquals("تقاطع خیابان امام", stored.get("description"));
        // The point is stored lon first, 54.3676 then 31.8974, the reverse of the GeoPoint's lat,
        // lon order.
        assertArrayEquals(new double[]{54.3676, 31.8974}, (double[]) stored.get("point"), 1e-6);
        // The uploaded photo must equal the file's bytes exactly, so the screen sends the cropped
        // file as written.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) stored.get("photo"));
    }

    @Test
    public void emptySubjectIsRefused() {
        StandInBackend backend = Backend.start();
        ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        type(activity, R.id.desc_field, "بدون موضوع");
        activity.findViewById(R.id.submit).performClick();
        // Runs the main looper so any posted work has run before checking that nothing was sent or
        // closed.
        ShadowLooper.idleMainLooper();

        assertEquals("موضوع گزارش اجباری است،لطفا وارد نمایید.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(backend.reports.isEmpty());
    }
}
