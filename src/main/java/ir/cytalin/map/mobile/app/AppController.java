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

import com.a.a.m;
import com.a.a.n;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.osmdroid.f.d_2;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();
    public static boolean debugEnabled = false;


    public static d_2 tileCache;
    private n requestQueue;
    /**
     * Set only in onCreate, so getInstance returns null to any caller that runs before the
     * application object has been created.
     */
    private static AppController instance;
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * An empty or null tag is replaced by TAG before the request is queued.
     */
    public <T> void addToRequestQueue(m<T> req, String tag) {
        // set the default tag if tag is empty
        req.a(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so the extra dex files are loaded before onCreate or any other
        // class code needs them.
        MultiDex.install(this);
    }

    public n getRequestQueue() {

        // The queue is built once, from the application context rather than an activity, and every
        // later call reuses it.
        if (requestQueue == null) {
            requestQueue = com.a.a.a.m.a(getApplicationContext());


        }

        return requestQueue;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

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
