/*
 * Shows one stored notification in detail. onCreate reads the "notif_id" extra, loads the matching
 * ItemListNotifications from NotificationStore, and fills in the title, an HTML-stripped
 * description, a formatted publish date and, when the record carries image JSON, a thumbnail
 * fetched through the shared image loader. onActivityResult handles two returned results: a picked
 * map point, which recenters the map and places a single marker through addMarker, and a cropped
 * image, whose URI is appended to the list behind the photo adapter. The ProgressRequestBody
 * callbacks have empty bodies.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import ir.cytalin.map.mobile.Model.ItemListNotifications;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.adapter.PhotoAdapter;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.date.DateFormatter;
import ir.cytalin.map.mobile.MapManager;
import ir.cytalin.map.mobile.database.NotificationStore;
import ir.cytalin.map.mobile.network.ProgressRequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class ContentNotificationActivity extends AppCompatActivity implements ProgressRequestBody.ProgressListener {
    private TextView title;
    private TextView sub;
    private TextView lastHour;
    private ArrayList<String> imageUris;
    private PhotoAdapter imageAdapter;
    private org.osmdroid.views.overlay.ItemizedIconOverlay<OverlayItem> overlayManager;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private ImageView thumbnail;
    private double latitude = 0;
    private double longitude = 0;
    private MapManager mapHelper;
    /**
     * onActivityResult compares against this value to tell the point-picker result apart from
     * CropImage's own request code.
     */
    private static int pointRequestCode = 10005;
    @Override
    public void onProgress(int percentage) {
    }

    public void close_activity(View view) {
        finish();
    }

    @Override
    public void onFinish() {

    }

    /**
     * Clears the overlay before adding, so the map shows at most one marker: the latest point
     * picked.
     */
    public void addMarker(GeoPoint p) {
        OverlayItem marker = new OverlayItem("point", "", p);
        marker.setMarker(getResources().getDrawable(R.drawable.new_marker2));
        overlayManager.removeAllItems();
        overlayManager.addItem(marker);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pointRequestCode) {
            if (resultCode == RESULT_OK) {

                Object point = data.getParcelableExtra("point");

                // A missing extra comes back as null, which fails instanceof, so both the missing
                // case and a non-GeoPoint value fall back to the default location.
                if (point instanceof GeoPoint) {

                    System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " data " + point);
                    // The map is reset first, then moved to the point and zoomed to level 16, so
                    // the marker added next appears centered at street scale.
                    mapHelper.resetState();
                    mapHelper.moveTo((GeoPoint) point);
                    mapHelper.getMapView().getController().setZoom(16);
                    addMarker((GeoPoint) point);

                } else {
                    mapHelper.showDefaultLocation();

                }

            }

        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Results are read only for crop requests; a cancelled crop matches neither branch and
            // is ignored.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The adapter is notified after the append so the list redraws with the new crop
                // as its last item.
                imageUris.add(resultUri.toString());
                imageAdapter.notifyDataSetChanged();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " error crop " + error);

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notifications);


        title = (TextView) findViewById(R.id.title);
        sub = (TextView) findViewById(R.id.subtitle);
        lastHour = (TextView) findViewById(R.id.last_hour_text_view);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        // 0 is the default when the extra is absent, and in that case no record is loaded and the
        // layout keeps its placeholder content.
        int id = getIntent().getIntExtra("notif_id", 0);
        if (id != 0) {
            ItemListNotifications listNotifications = NotificationStore.create(getApplicationContext()).getNotification(id);
            title.setText(listNotifications.title);
            // The description is stored as HTML, so Jsoup keeps only its text; for example "<p>Hi
            // <b>you</b></p>" shows as "Hi you".
            sub.setText(Jsoup.parse(listNotifications.desc).text());
            DateFormatter formatter = new DateFormatter();
            lastHour.setText(formatter.format(listNotifications.publish_up));
            if (listNotifications.images != null) {
                Gson gson = new Gson();
                // The images field is a JSON object whose "image_intro" value is a path relative
                // to the site's base address.
                Map<String, String> map = gson.fromJson(listNotifications.images, HashMap.class);
                String intro = "";
                if (map != null) {
                    intro = map.get("image_intro");
                }
                // The URL is the base string plus "/" plus the path; for example, intro
                // "images/a.jpg" loads base/images/a.jpg.
                AppController.imageLoader.displayImage(getBaseContext().getText(R.string.base_url_mehriz) + "/" + intro, thumbnail);
                thumbnail.setVisibility(View.VISIBLE);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
}
