/*
 * Stand-in for SmartLocation's location listener (the library is not served here).
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
