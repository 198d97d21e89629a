/*
 * Shows the splash screen while background work starts, then moves on to the main screen or the
 * tour. onCreate starts continuous location updates and MapIntentService; each location fix is
 * stored in shared preferences and signalled to the map's shared handler. onResume resets
 * GidEncoder after an install or upgrade, then schedules navigation once all needed permissions
 * are held. onPause cancels that pending navigation, so it is scheduled again on every resume.
 */
package ir.cytalin.map.mobile.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.cytalin.map.mobile.MapViewController;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Services.MapIntentService;
import ir.cytalin.map.mobile.Util.GidEncoder;
import ir.cytalin.map.mobile.Util.PermissionHelper;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.DatabaseHelper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import org.osmdroid.util.GeoPoint;

public class SplashActivity extends AppCompatActivity {
    /**
     * Runs the delayed navigation Runnable; onPause clears it by removing all of its callbacks and
     * messages.
     */
    private final Handler handler = new Handler();

    public final int requestCode = 124;

    /**
     * Requests high-accuracy fixes every 5000 ms with a minimum distance of 0, so no update is
     * filtered by distance. Each fix is written to preferences as a JSON GeoPoint, together with
     * its accuracy in meters. Any exception during setup is printed and swallowed, so the splash
     * flow goes on.
     */
    private void startLocationListener() {
        try {
            LocationAccuracy requestPriority = LocationAccuracy.HIGH;

            LocationParams.Builder aRequestLocation = new LocationParams.Builder()
                    .setAccuracy(requestPriority)
                    .setDistance(0.0F)
                    .setInterval(5000L);

            SmartLocation.with(SplashActivity.this).location().continuous()
                    .config(aRequestLocation.build())
                    .start(new OnLocationUpdatedListener(){
                              @Override
                              public void onLocationUpdated(Location location) {
                                  System.out.println("sysosout lllllllllllllllllllllloc " +location.getAccuracy());
                                  double tempLong = location.getLongitude();
                                  double tempLatitude = location.getLatitude();
                                  GeoPoint currentLocation = new GeoPoint(tempLatitude, tempLong);
                                  String centerMapPoint_str = new Gson().toJson(currentLocation);
                                  SharedPreferencesManagment.setString(
                                          AppController.getContext(),
                                          PreferenceKey.CURRENT_LOCATION_POINT,
                                          centerMapPoint_str);
                                  SharedPreferencesManagment.setFloat(
                                          AppController.getContext(),
                                          PreferenceKey.CURRENT_LOCATION_ACUURACY,
                                          location.getAccuracy());


                                  // The shared handler is null until the map controller sets it;
                                  // in that case the fix is only stored and the message with code
                                  // 3 is skipped.
                                  if (MapViewController.sharedHandler != null)
                                      Message.obtain(MapViewController.sharedHandler,3, null ).sendToTarget();
                              }
                          }
                    );
        } catch (Exception e) {
            System.out.println("sysosout startLocationListener " + e);
        }
    }

    /**
     * Navigates only when fine location, coarse location and storage write permissions are all
     * granted; otherwise it shows a toast and waits for a later resume. The delay is 2000 ms, or
     * 10000 ms when the launch counter is 0.
     */
    private void checkPermissionsAndNavigate() {
        // check permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //check to show tour or main screen
            System.out.println("sysosout "+
                    SharedPreferencesManagment.getInteger(AppController.getContext(), PreferenceKey.COUNT_RUNNED_APP, 0));
            int ms_delay = 2000;
            if (SharedPreferencesManagment.getInteger(AppController.getContext(), PreferenceKey.COUNT_RUNNED_APP, 0)==0)
                ms_delay = 10000;
            handler.postDelayed(new Runnable() {

                @Override

                public void run() {
                    // The counter is read again when the delay ends: a nonzero count opens
                    // MainActivity, and zero opens LearnTourActivity.
                    if (SharedPreferencesManagment.getInteger(AppController.getContext(), PreferenceKey.COUNT_RUNNED_APP, 0) != 0) {
                        Intent i = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(SplashActivity.this, LearnTourActivity.class);
                        startActivity(i);
                    }
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
            }, ms_delay);

        } else {
            System.out.println("sysosout all permission not granted");
            Toast.makeText(SplashActivity.this, "مجوزهای لازم داده نشده است.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splalsh);
        System.out.println("sysosout onCreate");
        DatabaseHelper databaseHelper = new DatabaseHelper(AppController.getContext());

        // Location updates start here whether or not permission is held yet;
        // onRequestPermissionsResult starts them again once fine location is granted.
        startLocationListener();
        // MapIntentService starts on every API level; on Lollipop and later
        // ToastHelper.scheduleJob also runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent(this, MapIntentService.class));
            ToastHelper.scheduleJob(getApplicationContext());
        } else
            startService(new Intent(this, MapIntentService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        //check version code and reset on first run or update
        try {
            int current_version_code = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionCode;
            int shared_version_code_app = SharedPreferencesManagment.getInteger(getBaseContext(), "version_code", 0);

            // A stored code of 0 means no version has been recorded yet. Example: stored 5 and
            // installed 6 resets GidEncoder and saves 6; the next resume compares 6 with 6 and
            // skips the reset.
            if (shared_version_code_app==0 || shared_version_code_app<current_version_code) {
                GidEncoder.reset(org.osmdroid.config.Configuration.getInstance().getOsmdroidTileCache());
                SharedPreferencesManagment.saveInteger(getBaseContext(), "version_code", current_version_code);
            }
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("sysosout " + e);
            e.printStackTrace();
        }


        // On API 23 and later, navigation is scheduled first if every permission is already
        // granted, and then PermissionHelper asks for permissions; earlier versions grant them at
        // install, so only the check runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //run_time_permisison
            checkPermissionsAndNavigate();

            PermissionHelper permissionHelper = new PermissionHelper(this);
            permissionHelper.requestPermissions();
        }else{
            //no need for run_time_permission before API 23

            checkPermissionsAndNavigate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending navigation so that leaving the splash early does not open the next
        // screen later.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults lines up with permissions by index; only a granted fine location permission
        // restarts the listener.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                startLocationListener();
        }
    }
}
