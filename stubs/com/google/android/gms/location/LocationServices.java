/*
 * Stand-in for Google Play services' LocationServices, which needs the Play services app on a
 * phone. It hands out a FusedLocationProviderClient that works over the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
