/*
 * Application subclass that keeps a static handle to the running instance and installs MultiDex
 * before any other code runs. In onCreate it sets up Universal Image Loader so images are cached
 * both in memory and on disk. Other classes send network requests through addToRequestQueue, which
 * fills in a default tag and hands each request to a queue created on first use.
 */
package ir.cytalin.map.mobile.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.cytalin.map.mobile.MapManager;

import org.osmdroid.util.GeoPoint;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();
    public static boolean debugEnabled = false;


    /** The map's last centre, written by MapViewController; the point a new place or bookmark falls back to. */
    public static GeoPoint currentLocation;
    /** Set while the info sheet marks a point to add; MapViewController reads it on a tap. */
    public static boolean isAddingPoint;
    /** The text the circle menu's share button sends. */
    public static String shareMessage = "";
    private RequestQueue requestQueue;
    /**
     * Set only in onCreate, so getInstance returns null to any caller that runs before the
     * application object has been created.
     */
    private static AppController instance;
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    public static synchronized AppController getInstance() {
        return instance;
    }

    public static Context getContext() {
        return getInstance();
    }

    /**
     * An empty or null tag is replaced by TAG before the request is queued.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so the extra dex files are loaded before onCreate or any other
        // class code needs them.
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {

        // The queue is built once, from the application context rather than an activity, and every
        // later call reuses it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());


        }

        return requestQueue;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // osmdroid's user agent and caches, before any map or the splash's tile-cache reset reads them
        MapManager.configure(this);

        // UNIVERSAL IMAGE LOADER SETUP
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions).build();
        // Must run before any display call; the static imageLoader field refers to this same
        // singleton, so it is usable only after this init.
        ImageLoader.getInstance().init(config);
        // END - UNIVERSAL IMAGE LOADER SETUP

    }

}
