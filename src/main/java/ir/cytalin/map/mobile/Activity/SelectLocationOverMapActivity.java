/*
 * Lets the user pick a location by panning a map, then returns the map center to the calling
 * activity. onCreate builds the MapManager and centers it on a GeoPoint passed in the "geoPoint"
 * extra, or on a fixed default when there is none. submit reads the center back and finishes with
 * RESULT_OK, and myloaction recenters on the device location.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import ir.cytalin.map.mobile.MapManager;
import ir.cytalin.map.mobile.R;

import org.osmdroid.util.GeoPoint;

public class SelectLocationOverMapActivity extends AppCompatActivity {

    private MapManager mapHelper;
    private GeoPoint initialPoint;

    public void myloaction(View view) {
        mapHelper.centerOnMyLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location_over_map);

        Intent intent = getIntent();
        if (intent.hasExtra("geoPoint")) {
            initialPoint = intent.getParcelableExtra("geoPoint");
        }

        if (mapHelper == null) {
            mapHelper = new MapManager(this);
        }
        mapHelper.rootView = findViewById(android.R.id.content);

        // A supplied point gets the closer zoom 16; otherwise the fixed default center is shown at
        // zoom 13.
        if (initialPoint != null) {
            mapHelper.getMapView().getController().setZoom(16);
            mapHelper.getMapView().getController().setCenter(initialPoint);
        } else {
            mapHelper.getMapView().getController().setZoom(13);
            mapHelper.getMapView().getController().setCenter(new GeoPoint(31.57661, 54.43576));
        }
        Button submit = (Button) findViewById(R.id.submit);
    }

    public void submit(View view) {
        System.out.println("sysosout " + view);
        // Whatever point lies under the map center when submit runs becomes the result, returned
        // under the "point" extra.
        GeoPoint geoPoint = (GeoPoint) mapHelper.getMapView().getMapCenter();
        Intent intent = new Intent();
        intent.putExtra("point", (Parcelable) geoPoint);
        setResult(RESULT_OK, intent);
        finish();
    }

}
