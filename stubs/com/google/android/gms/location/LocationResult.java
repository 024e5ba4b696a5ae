/*
 * Stand-in for Google Play services' LocationResult: holds the fix that the stand-in
 * FusedLocationProviderClient got from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    /**
     * Holds one fix only, while Play services keeps a list.
     */
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
