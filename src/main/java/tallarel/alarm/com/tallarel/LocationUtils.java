/*
 * Keeps one boolean flag in the app's default shared preferences, where it outlasts the process
 * and any service instance, and builds a notification title from the app name and the current date
 * and time in the device's default format.
 */
package tallarel.alarm.com.tallarel;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * Helpers for LocationUpdatesService: the tracking notification's title and the
 * "requesting_location_updates" flag kept in the default shared preferences.
 */
class LocationUtils {
    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /**
     * Reads false until the flag has first been written.
     */
    static boolean isRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an immediate isRequestingLocationUpdates already sees the new value.
     */
    static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    static String getNotificationTitle(Context context) {
        return context.getString(R.string.app_name) + ": location updated "
                + DateFormat.getDateTimeInstance().format(new Date());
    }
}
