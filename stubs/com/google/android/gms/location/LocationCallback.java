/*
 * Stand-in for Google Play services' LocationCallback: FusedLocationProviderClient (also a
 * stand-in) passes each platform fix to onLocationResult.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
