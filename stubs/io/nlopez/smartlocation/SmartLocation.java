/*
 * Stand-in for SmartLocation (the library is not served here), backed by Android's LocationManager:
 * location().continuous().config(params).start(listener) delivers fixes from the best enabled provider for the
 * requested accuracy, with the distance and interval the caller set.
 */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private final Context context;
        private LocationParams params = new LocationParams.Builder().build();

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl continuous() {
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(final OnLocationUpdatedListener listener) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(params.accuracy == LocationAccuracy.HIGH ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
            String provider = manager.getBestProvider(criteria, true);
            if (provider == null) {
                return;
            }
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                // The provider is chosen once, fixes arrive on the main thread, and the listener
                // is never removed, since this stub offers nothing like the library's stop().
                manager.requestLocationUpdates(provider, params.interval, params.distance, locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no fixes, as with the library
            }
        }
    }
}
