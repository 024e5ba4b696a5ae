/*
 * Runs MapsActivity and LocationUpdatesService together under Robolectric. setUp creates the
 * service directly and registers its binder as the answer to bindService, so the activity and the
 * test share one instance. setDestination clicks the button and replays the started-service intent
 * into onStartCommand, and fix feeds locations through the shadow LocationManager, to which the
 * FusedLocationProviderClient stub forwards requests. The tests cover ringing inside
 * AlarmDistance, volume and ringer restore on stop, the foreground notification after the client
 * leaves, the GPS request interval, and the weather spinner filled from the local WeatherServer
 * that WeatherUrl points to.
 */
package tallarel.alarm.com.tallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import openweathermap.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private LocationUpdatesService service;
    /**
     * Each fix adds 600000 ms, ten minutes, so fix times always increase.
     */
    private long fixTime = 1000000L;
    private WeatherServer weatherServer;

    @Before
    public void setUp() throws Exception {
        weatherServer = new WeatherServer();
        // A phone has a default ringtone; Robolectric's device gets one here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // alarmRinging is static and static fields are not reset between tests, so each test
        // starts without an alarm.
        LocationUpdatesService.alarmRinging = false;
        // commit is synchronous, so the service and activity see AlarmDistance 2000 m, AlarmVolume
        // 5 and the local weather server's URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("AlarmDistance", 2000).putInt("AlarmVolume", 5)
                .putString("WeatherUrl", weatherServer.url()).commit();
        // Built directly rather than through startService, so the test holds the instance and
        // calls its lifecycle methods itself.
        service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        // What the system hands a client that binds: the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class),
                service.onBind(new Intent(app, LocationUpdatesService.class)));
    }

    @After
    public void tearDown() {
        weatherServer.stop();
    }

    /** Types the destination on the home screen, presses the button and runs the started service. */
    private MapsActivity setDestination(String destination) {
        // setup() runs create, start and resume, so the activity is bound and its receiver is
        // registered before the click.
        return setDestination(Robolectric.buildActivity(MapsActivity.class).setup().get(), destination);
    }

    private MapsActivity setDestination(MapsActivity activity, String destination) {
        ((EditText) activity.findViewById(R.id.destination)).setText(destination);
        activity.findViewById(R.id.set_destination).performClick();
        Intent started;
        // Started-service intents without the destination extra are skipped until the click's
        // intent is found.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getStringExtra("DestinationLatLong") == null);
        assertEquals(destination.trim(), started.getStringExtra("DestinationLatLong"));
        // Under Robolectric startService only records the intent, so delivering it here is what
        // makes the service act on the destination.
        service.onStartCommand(started, 0, 1);
        return activity;
    }

    private void fix(double lat, double lng, Float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(fixTime += 600000L);
        // A null accuracy leaves the Location without one.
        if (accuracy != null) {
            location.setAccuracy(accuracy);
        }
        locations.simulateLocation(location);
        // Idling the main looper delivers the listener callback and the local broadcast it causes
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long gpsInterval() {
        // The interval of the first request currently held for the GPS provider.
        return locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
    }

    @Test
    public void fixWithinAlarmDistanceRingsAndStopAlarmSilencesIt() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Ring volume 2 is set beforehand so the restore after stop can be checked.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        MapsActivity activity = setDestination(" 10.5 20.25 15 ");
        View stop = activity.findViewById(R.id.stop_alarm);

        // 0.1° of longitude at latitude 10.5° is about 111.3 km × cos 10.5° × 0.1 ≈ 10.9 km,
        // beyond the 2000 m AlarmDistance.
        fix(10.5, 20.35, 10f); // about 11 km away
        assertEquals("10.5, 20.35", ((TextView) activity.findViewById(R.id.current_location)).getText().toString());
        assertFalse(LocationUpdatesService.alarmRinging);
        assertEquals(View.GONE, stop.getVisibility());

        // 0.01° of longitude here is about 1.1 km, inside the 2000 m.
        fix(10.5, 20.26, 10f); // about 1 km away
        assertTrue(LocationUpdatesService.alarmRinging);
        assertTrue(shadowOf(vibrator).isVibrating());
        // While ringing, the ring stream stands at the AlarmVolume of 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(View.VISIBLE, stop.getVisibility());

        stop.performClick();
        assertFalse(LocationUpdatesService.alarmRinging);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(View.GONE, stop.getVisibility());
        // After stop, the GPS request interval is 6000 ms, the same as after a poor fix in
        // poorFixFallsBackToTheFixedRequest.
        assertEquals(6000L, gpsInterval());
    }

    @Test
    public void silentPhoneRingsAndIsSilentAgainAfterStop() {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        setDestination("10.5 20.25 15");
        fix(10.5, 20.26, 10f);
        // Ringing switches a silent phone to normal mode, and onAlarmCancel puts silent back.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        service.onAlarmCancel();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // The next destination rings with the phone in normal mode; stopping keeps it normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        setDestination("10.5 20.25 15");
        fix(10.5, 20.26, 10f);
        service.onAlarmCancel();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void emptyDestinationStartsNothing() {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Clears the services recorded during setup(), so a null below means the click started
        // none.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.set_destination).performClick();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationAfterTheClientLeavesTellsTheNextCheck() {
        // The expected texts fit the remaining distance divided by the destination's third number
        // per second: about 10,940 m / 15 ≈ 729 s, shown as 12Min 9Sec; / 300 ≈ 36 s; and 0.9° of
        // longitude, about 98,500 m, / 15 ≈ 6,570 s, shown as 1Hrs 49Min.
        String[][] cases = {
                {"10.5 20.25 15", "Next Time Location Check in 12Min 9Sec"},
                {"10.5 20.25 300", "Next Time Location Check in 36Sec"},
                {"10.5 21.25 15", "Next Time Location Check in 1Hrs 49Min"}};
        for (String[] c : cases) {
            // finish() takes the client away; the same service stays, so each case replaces its
            // destination.
            setDestination(c[0]).finish();
            fix(10.5, 20.35, 10f);
            // onUnbind is called by hand, as the system would once the last client leaves, and the
            // service then shows its foreground notification.
            service.onUnbind(new Intent());
            Notification notification = shadowOf(service).getLastForegroundNotification();
            assertEquals(c[1], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Action 0 opens MapsActivity and action 1 stops tracking.
        assertEquals(2, notification.actions.length);
        Intent launch = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(MapsActivity.class.getName(), launch.getComponent().getClassName());

        // The notification's stop action stops updates and the service.
        Intent stop = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // Replays the stop action's saved intent into onStartCommand, as the system would deliver
        // it.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(LocationUtils.isRequestingLocationUpdates(app));
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void poorFixFallsBackToTheFixedRequest() {
        setDestination("10.5 20.25 15");
        fix(10.5, 20.35, 10f);
        // A fix with 10 m accuracy gives 54000 ms; one with 900 m accuracy falls back to 6000 ms.
        assertEquals(54000L, gpsInterval());
        fix(10.5, 20.34, 900f);
        assertEquals(6000L, gpsInterval());
    }

    /** Waits for the weather fetch and the main-thread work it posts. */
    private Spinner weatherSpinner(MapsActivity activity) throws Exception {
        // The executor runs one task at a time in order, so this empty task finishes only after
        // any fetch queued before it; idling the looper then runs the showWeather that fetch
        // posted.
        activity.weatherExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.weather_spinner);
    }

    private String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void destinationWeatherFillsTheSpinnerAndAFailedFetchLeavesIt() throws Exception {
        MapsActivity activity = setDestination("10.52 20.27 15");
        Spinner spinner = weatherSpinner(activity);
        // Row 0 is the adapter's fixed header, row 1 the fetched weather.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Destination Weather Update",
                rowText(spinner.getAdapter().getView(0, null, spinner), R.id.main));
        View row = spinner.getAdapter().getView(1, null, spinner);
        assertEquals("Rain", rowText(row, R.id.main));
        assertEquals("Harbour Point", rowText(row, R.id.company));
        assertEquals("light rain", rowText(row, R.id.sub));
        assertEquals("24.5°C", rowText(row, R.id.temp));
        assertEquals("3.1 m/s", rowText(row, R.id.wind));
        ImageView icon = row.findViewById(R.id.image);
        // The local server's icon code begins with "10", which parseWeather turns into w10.
        assertEquals(R.drawable.w10, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The stand-in answers 400 to a latitude that is not a number.
        Object adapter = spinner.getAdapter();
        // The same activity is reused so the spinner's adapter can be compared before and after
        // the failed fetch.
        setDestination(activity, "north 20.27 15");
        assertEquals(adapter, weatherSpinner(activity).getAdapter());
    }

    @Test
    public void weatherOffFetchesNothing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("WeatherLoad", false).commit();
        // With WeatherLoad false nothing is queued, so the wait returns at once and the spinner
        // never got an adapter.
        assertNull(weatherSpinner(setDestination("10.52 20.27 15")).getAdapter());
    }
}
