/*
 * The main map of MainActivity, on the osmdroid MapView of activity_main: road or satellite tiles
 * (kept by name), the saved viewport, the my-location marker, the clicked place, a search result or
 * recommendations, a bookmark, and the places of the thematic layers chosen in the drawer. A tap on
 * the map asks the info sheet (mapActions) what is there; a long press marks a point to add.
 * Other screens reach it through sharedHandler: what=1 show layers [cityId, List<catId>],
 * what=2 go to a bookmark (ItemBookMarkLocation), what=3 a new location fix is in the prefs.
 */
package ir.cytalin.map.mobile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.cytalin.map.mobile.Model.ItemBookMarkLocation;
import ir.cytalin.map.mobile.Model.MapViewInfo;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.ResultSearchItem;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.handlers.HideAndRefreshHandler;
import ir.cytalin.map.mobile.handlers.RefreshHandler;
import ir.cytalin.map.mobile.settings.MapSettingKey;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapViewController extends MapManager implements Handler.Callback, MapEventsReceiver, MapListener {
    public static Handler sharedHandler;
    public InfoSheet mapActions;
    public ConstraintLayout infoLayout;
    public CoordinatorLayout coordinatorLayout;
    public DrawerLayout drawerLayout;
    public View progressView;
    /** The clicked place, or the point being added. */
    public ItemizedIconOverlay<OverlayItem> markerOverlay;
    /** A search result, the recommendations, or a bookmark. */
    private final ItemizedIconOverlay<OverlayItem> searchOverlay;
    /** The places of the chosen layers. */
    private final ItemizedIconOverlay<OverlayItem> layersOverlay;
    private final RefreshHandler refreshHandler;
    private final HideAndRefreshHandler hideAndRefreshHandler;
    private boolean viewportRestored;

    /** One place of a layer as PublicSearchMobile op=getLayerFeatures returns it: x is the longitude, y the latitude. */
    private static class LayerFeature {
        String gid, tbl, name;
        double x, y;
    }

    public MapViewController(Activity activity) {
        super(activity);
        progressView = activity.findViewById(R.id.map_progress);
        refreshHandler = new RefreshHandler(mapView, this);
        hideAndRefreshHandler = new HideAndRefreshHandler(mapView, this);

        layersOverlay = new ItemizedIconOverlay<OverlayItem>(activity, new ArrayList<OverlayItem>(), null);
        searchOverlay = new ItemizedIconOverlay<OverlayItem>(activity, new ArrayList<OverlayItem>(), null);
        markerOverlay = new ItemizedIconOverlay<OverlayItem>(activity, new ArrayList<OverlayItem>(), null);
        mapView.getOverlays().add(0, new MapEventsOverlay(this));
        mapView.getOverlays().add(layersOverlay);
        mapView.getOverlays().add(searchOverlay);
        mapView.getOverlays().add(markerOverlay);

        String lastTileSource = SharedPreferencesManagment.getString(activity, String.valueOf(MapSettingKey.LastTileSourceName), "");
        mapView.setTileSource(createTileSource(activity, lastTileSource.equals(SATELLITE) ? SATELLITE : ROAD));
        mapView.addMapListener(this);
        final Handler handler = sharedHandler = new Handler(this);
        // Other screens reach the map only while it is on screen: its overlays let go of their items when it is detached.
        mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (sharedHandler == handler)
                    sharedHandler = null;
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            List data = (List) message.obj;
            showLayers((Integer) data.get(0), (List<Integer>) data.get(1));
        } else if (message.what == 2) {
            ItemBookMarkLocation bookmark = (ItemBookMarkLocation) message.obj;
            goToMarked(bookmark.name, new GeoPoint(Double.parseDouble(bookmark.lat), Double.parseDouble(bookmark.lon)), 17);
        } else if (message.what == 3) {
            showLastLocation();
        }
        return true;
    }

    /** Fetches the places of the city's chosen layers and draws them in place of the ones shown before. */
    private void showLayers(int cityId, List<Integer> categoryIds) {
        layersOverlay.removeAllItems();
        refreshMap();
        if (categoryIds.isEmpty())
            return;
        progressView.setVisibility(View.VISIBLE);
        String url = activity.getString(R.string.base_url) + "PublicSearchMobile?op=getLayerFeatures&cityid=" + cityId
                + "&cats=" + TextUtils.join(",", categoryIds);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    LayerFeature[] features = new Gson().fromJson(response, LayerFeature[].class);
                    for (LayerFeature feature : features) {
                        OverlayItem item = new OverlayItem(feature.name, feature.tbl, new GeoPoint(feature.y, feature.x));
                        layersOverlay.addItem(item);
                    }
                } catch (Exception e) {
                    System.out.println("sysosout MapViewController.showLayers " + e);
                }
                hideAndRefreshHandler.sendEmptyMessage(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideAndRefreshHandler.sendEmptyMessage(0);
                Toast.makeText(activity, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request, "layer_features");
    }

    /** Marks one place (a bookmark or a search result) in place of the last one and centres the map on it. */
    private void goToMarked(String title, GeoPoint point, int zoom) {
        searchOverlay.removeAllItems();
        searchOverlay.addItem(createItem(title, point));
        mapView.getController().setZoom(zoom);
        moveTo(point);
        refreshMap();
    }

    private OverlayItem createItem(String title, GeoPoint point) {
        OverlayItem item = new OverlayItem(title, "", point);
        item.setMarker(activity.getResources().getDrawable(R.drawable.new_marker2));
        return item;
    }

    private boolean isSatellite() {
        return SATELLITE.equals(getTileSourceName());
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint point) {
        mapActions.showPoint(point, isSatellite() ? 1 : 0, "single_click", AppController.isAddingPoint);
        return true;
    }

    @Override
    public boolean longPressHelper(GeoPoint point) {
        mapActions.showPoint(point, isSatellite() ? 1 : 0, "long_press", true);
        return true;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        AppController.currentLocation = (GeoPoint) mapView.getMapCenter();
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        AppController.currentLocation = (GeoPoint) mapView.getMapCenter();
        return false;
    }

    public void clearSearchResult() {
        searchOverlay.removeAllItems();
        markerOverlay.removeAllItems();
        AppController.isAddingPoint = false;
        refreshMap();
    }

    public int getZoomLevel() {
        return mapView.getZoomLevel();
    }

    /** "north,west,south,east" of the visible map. */
    public String getBoundingBoxString() {
        BoundingBox box = mapView.getBoundingBox();
        return box.getLatNorth() + "," + box.getLonWest() + "," + box.getLatSouth() + "," + box.getLonEast();
    }

    public MapViewInfo getMapViewInfo() {
        MapViewInfo mapViewInfo = new MapViewInfo();
        mapViewInfo.setExtend(getBoundingBoxString());
        mapViewInfo.setZoom(getZoomLevel());
        return mapViewInfo;
    }

    public void showSearchResult(ResultSearchItem item) {
        goToMarked(item.getName(), new GeoPoint(item.getLat(), item.getLng()), item.getZoom() > 0 ? item.getZoom() : 17);
        mapActions.showSearchItem(item);
    }

    /** Marks the recommended places that carry a point ("x" longitude, "y" latitude), goes to the chosen one and shows it. */
    public void showRecommendItems(HashMap<String, String> item, ArrayList<HashMap<String, String>> items) {
        searchOverlay.removeAllItems();
        for (HashMap<String, String> recommended : items) {
            if (recommended.get("x") != null && recommended.get("y") != null)
                searchOverlay.addItem(createItem(recommended.get("typeName"), pointOf(recommended)));
        }
        if (item.get("x") != null && item.get("y") != null) {
            mapView.getController().setZoom(16);
            moveTo(pointOf(item));
        }
        refreshMap();
        mapActions.showRecommendedItem(item);
    }

    private GeoPoint pointOf(HashMap<String, String> item) {
        return new GeoPoint(Double.parseDouble(item.get("y")), Double.parseDouble(item.get("x")));
    }

    /** Puts the map back where it was when the activity was last stopped (once; later starts keep the map as it is). */
    public void restoreViewport(String latNorth, String lonEast, String latSouth, String lonWest, String zoom) {
        if (viewportRestored)
            return;
        viewportRestored = true;
        if (latNorth.equals("") || lonEast.equals("") || latSouth.equals("") || lonWest.equals("") || zoom.equals("")) {
            showDefaultLocation();
            return;
        }
        BoundingBox box = new BoundingBox(Double.parseDouble(latNorth), Double.parseDouble(lonEast), Double.parseDouble(latSouth), Double.parseDouble(lonWest));
        mapView.getController().setZoom(Integer.parseInt(zoom));
        moveTo(box.getCenter());
    }

    public String getLatNorth() {
        return String.valueOf(mapView.getBoundingBox().getLatNorth());
    }

    public String getLatSouth() {
        return String.valueOf(mapView.getBoundingBox().getLatSouth());
    }

    public String getLonEast() {
        return String.valueOf(mapView.getBoundingBox().getLonEast());
    }

    public String getLonWest() {
        return String.valueOf(mapView.getBoundingBox().getLonWest());
    }

    public String getTileSourceName() {
        return mapView.getTileProvider().getTileSource().name();
    }

    public void switch_map() {
        mapView.setTileSource(createTileSource(activity, isSatellite() ? ROAD : SATELLITE));
    }

    /** Marks the place whose details the info sheet shows. */
    public void setPopInfo(PopInfoResponse popInfoResponse) {
        markerOverlay.removeAllItems();
        if (popInfoResponse.getGeoPoint() != null)
            markerOverlay.addItem(createItem("selected", popInfoResponse.getGeoPoint()));
        refreshMap();
    }

    public void refreshMap() {
        refreshHandler.sendEmptyMessage(0);
    }

    public void resetOverlays() {
        markerOverlay.removeAllItems();
        refreshMap();
    }

    public void removeSearchOverlay() {
        searchOverlay.removeAllItems();
        refreshMap();
    }
}
