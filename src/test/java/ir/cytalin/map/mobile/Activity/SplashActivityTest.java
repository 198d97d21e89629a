/*
 * Starts SplashActivity under the AppController the manifest declares and checks what it does on a
 * first run, on a later run of the same version, and without the needed permissions. Each test
 * grants or withholds three permissions, may leave a file in the tile cache and preset run
 * counters, then moves the main looper's clock by set amounts to see when, and to which screen,
 * the splash moves on. Started services, scheduled jobs and stored location fixes are read back
 * through Robolectric shadows and the preferences.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.Services.MapIntentService;
import ir.cytalin.map.mobile.Services.MapJobService;
import ir.cytalin.map.mobile.app.AppController;

/** The start: SplashActivity under the manifest's AppController, to the tour on a first run and to the map later. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The same three permissions the splash asks for when they are missing, as the third test
     * counts.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Moves the main looper's clock forward so posts delayed by up to ms run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Creates an empty cache.db in the tile cache directory so a test can see whether the splash
     * deletes it.
     */
    private File oldTile() throws Exception {
        File tiles = Configuration.getInstance().getOsmdroidTileCache();
        tiles.mkdirs();
        File tile = new File(tiles, "cache.db");
        tile.createNewFile();
        return tile;
    }

    @Test
    public void firstRunStartsServicesClearsTileCacheStoresFixesAndOpensTourAfterTenSeconds() throws Exception {
        assertTrue(app instanceof AppController);
        grant();
        File tile = oldTile();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        // With no stored version_code the splash deletes the tile cache and stores the current
        // version, 1 here.
        assertFalse("a new version clears the tile cache", tile.exists());
        assertEquals(1, SharedPreferencesManagment.getInteger(app, "version_code", 0));
        // Both the intent service and a job with id 1200 are started on launch.
        assertEquals(MapIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1200);
        assertEquals(MapJobService.class.getName(), job.getService().getClassName());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.9);
        fix.setLongitude(54.36);
        fix.setAccuracy(12f);
        // Once the looper runs the location listener, the simulated GPS fix is saved as the
        // current point along with its accuracy.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesManagment.getString(app, PreferenceKey.CURRENT_LOCATION_POINT, "").contains("31.9"));
        assertEquals(12f, SharedPreferencesManagment.getFloat(app, PreferenceKey.CURRENT_LOCATION_ACUURACY, 0), 0);

        // The tour opens ten seconds after launch on a first run: nothing has started by 9900 ms,
        // LearnTourActivity has by 10100 ms, and the splash finishes.
        idle(9900);
        assertNull(shadow.getNextStartedActivity());
        idle(200);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LearnTourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunOfTheSameVersionKeepsTilesAndOpensMainAfterTwoSeconds() throws Exception {
        grant();
        // A run count of 1 with the same version_code makes this a later run: the tiles stay and
        // the main screen is the target.
        SharedPreferencesManagment.saveInteger(app, PreferenceKey.COUNT_RUNNED_APP, 1);
        SharedPreferencesManagment.saveInteger(app, "version_code", 1);
        File tile = oldTile();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Pausing and resuming at 1000 ms must not schedule a second navigation; only one
        // MainActivity start is allowed.
        idle(1000);
        controller.pause().resume();

        // Well past the two-second delay counted from either launch or resume.
        idle(2100);
        assertTrue(tile.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull("opened once", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionsItAsksForThemAndStays() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("مجوزهای لازم داده نشده است.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Request code 124 with all three permissions.
        assertEquals(124, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // Even after 11000 ms the only activity started is the permission request's, and the
        // splash stays open.
        idle(11000);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
