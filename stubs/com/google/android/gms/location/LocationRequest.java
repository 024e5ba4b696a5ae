/*
 * Stand-in for Google Play services' LocationRequest: the settings that the stand-in
 * FusedLocationProviderClient turns into a platform LocationManager request.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;
    float smallestDisplacement;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The platform request that this becomes has no fastest interval, so it is not kept. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /**
     * Takes any int, unlike Play services, which throws on an unknown priority.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
