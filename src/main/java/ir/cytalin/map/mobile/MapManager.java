/*
 * A small osmdroid map for the secondary screens (the report form, choosing a point): it takes the
 * MapView with id "map" from the activity's layout, shows the road tiles, and can go to the
 * default place, to a point or to the user's last location fix (the prefs SplashActivity writes),
 * which it marks. MapViewController builds the main map on it.
 */
package ir.cytalin.map.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.Gson;

import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.io.File;
import java.util.ArrayList;

public class MapManager {
    protected static final String ROAD = "Road";
    protected static final String SATELLITE = "Satellite";

    public View rootView;
    protected final Activity activity;
    protected final MapView mapView;
    protected final ItemizedIconOverlay<OverlayItem> myLocationOverlay;

    public MapManager(Activity activity) {
        this.activity = activity;
        mapView = (MapView) activity.findViewById(R.id.map);
        mapView.setTileSource(createTileSource(activity, ROAD));
        mapView.setMultiTouchControls(true);
        myLocationOverlay = new ItemizedIconOverlay<OverlayItem>(activity, new ArrayList<OverlayItem>(), null);
        mapView.getOverlays().add(myLocationOverlay);
        showDefaultLocation();
    }

    /** osmdroid's settings: the app's user agent, and its caches under the app's own files. */
    public static void configure(Context context) {
        File basePath = new File(context.getFilesDir(), "osmdroid");
        Configuration.getInstance().setUserAgentValue(context.getPackageName());
        Configuration.getInstance().setOsmdroidBasePath(basePath);
        Configuration.getInstance().setOsmdroidTileCache(new File(basePath, "tiles"));
    }

    /** The tiles named "Road" (x/y order) or "Satellite" (y/x order), from the hosts in the settings. */
    protected static ITileSource createTileSource(Context context, String name) {
        if (SATELLITE.equals(name)) {
            return new XYTileSource(SATELLITE, 0, 19, 256, ".jpg", new String[]{context.getString(R.string.map_tiles_satellite_url)}) {
                @Override
                public String getTileURLString(long index) {
                    return getBaseUrl() + MapTileIndex.getZoom(index) + "/" + MapTileIndex.getY(index) + "/" + MapTileIndex.getX(index);
                }
            };
        }
        return new XYTileSource(ROAD, 0, 19, 256, ".png", new String[]{context.getString(R.string.map_tiles_road_url)});
    }

    public MapView getMapView() {
        return mapView;
    }

    /** The last fix SplashActivity stored, or null when there is none yet. */
    protected GeoPoint getLastLocation() {
        String point = SharedPreferencesManagment.getString(activity, PreferenceKey.CURRENT_LOCATION_POINT, "");
        if (point.equals(""))
            return null;
        return new Gson().fromJson(point, GeoPoint.class);
    }

    /** Marks the last location fix on the map; returns it, or null when there is none. */
    protected GeoPoint showLastLocation() {
        GeoPoint point = getLastLocation();
        myLocationOverlay.removeAllItems();
        if (point != null) {
            OverlayItem item = new OverlayItem("my_location", "", point);
            item.setMarker(activity.getResources().getDrawable(R.drawable.person));
            myLocationOverlay.addItem(item);
        }
        mapView.invalidate();
        return point;
    }

    public void centerOnMyLocation() {
        GeoPoint point = showLastLocation();
        if (point != null) {
            mapView.getController().setZoom(16);
            moveTo(point);
        }
    }

    public void showDefaultLocation() {
        mapView.getController().setZoom(13);
        mapView.getController().setCenter(new GeoPoint(31.57661, 54.43576));
    }

    /** Stops a running pan or zoom and turns the map north up, before it is moved somewhere else. */
    public void resetState() {
        mapView.getController().stopAnimation(false);
        mapView.setMapOrientation(0);
    }

    public void moveTo(GeoPoint point) {
        mapView.getController().setCenter(point);
    }
}
