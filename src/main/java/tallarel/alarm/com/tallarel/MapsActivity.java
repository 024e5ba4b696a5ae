/*
 * Typing "lat lng speed" and pressing set_destination starts LocationUpdatesService with that text
 * and, when enabled, queues a weather fetch for the first two parts on a single-thread executor;
 * the reply is parsed into a TripInfo and handed to the spinner on the UI thread. From onStart to
 * onStop the activity binds to the service, which lets Stop alarm call onAlarmCancel on it. From
 * onResume to onPause it takes the service's local broadcasts, showing each fix and revealing Stop
 * alarm when the ringing flag is set. On every resume it reads the static alarmRinging, so the
 * button is right after time away.
 */
package tallarel.alarm.com.tallarel;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Home screen. It starts LocationUpdatesService with the typed destination, stays its bound client
 * while visible, shows each fix it broadcasts and a Stop alarm button while the alarm rings, and
 * shows the destination's weather in a spinner.
 */
public class MapsActivity extends AppCompatActivity {

    /**
     * Only the receiver below reads this key; a broadcast without it counts as not ringing and
     * leaves the button as it is.
     */
    private static final String EXTRA_ALARM_RINGING = "tallarel.dlsna_000.das.com.tallarel.ALARM_RINGING";

    private EditText destinationInput;
    private TextView locationText;
    private Button stopAlarmButton;
    private Spinner weatherSpinner;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so every use must check
     * it, as the Stop alarm handler does.
     */
    private LocationUpdatesService service;
    /**
     * True only when bindService accepted the request, so onStop unbinds just what was bound;
     * unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private boolean bound = false;
    /** Weather is fetched here, one call at a time, off the main thread. */
    final ExecutorService weatherExecutor = Executors.newSingleThreadExecutor();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service runs in this process, so the IBinder is its LocalBinder and gives the
            // service object itself.
            service = ((LocationUpdatesService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are lost;
     * onResume makes up for the button by reading alarmRinging.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION);
            if (location != null) {
                // A fix at latitude 10.5 and longitude 20.35 shows as "10.5, 20.35".
                locationText.setText(location.getLatitude() + ", " + location.getLongitude());
            }
            // This only shows the button; it is hidden again by a click or by onResume when
            // alarmRinging is false.
            if (intent.getBooleanExtra(EXTRA_ALARM_RINGING, false)) {
                stopAlarmButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        destinationInput = (EditText) findViewById(R.id.destination);
        locationText = (TextView) findViewById(R.id.current_location);
        stopAlarmButton = (Button) findViewById(R.id.stop_alarm);
        weatherSpinner = (Spinner) findViewById(R.id.weather_spinner);

        findViewById(R.id.set_destination).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns " 10.5 20.25 15 " into "10.5 20.25 15", so surrounding spaces
                // cannot add empty parts to the later split.
                setDestination(destinationInput.getText().toString().trim());
            }
        });
        stopAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (service != null) {
                    service.onAlarmCancel();
                }
                stopAlarmButton.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MapsActivity.this, GuideActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running, so binding works before any
        // destination was set.
        bound = bindService(new Intent(this, LocationUpdatesService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter(LocationUpdatesService.BROADCAST_LOCATION));
        // The flag outlives the service instance, so it tells whether an alarm still rings.
        stopAlarmButton.setVisibility(LocationUpdatesService.alarmRinging ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration after super.onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // shutdown lets an already queued fetch run to the end but rejects new tasks, so no
        // loadWeather may follow onDestroy.
        weatherExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * The destination is "lat lng speed" separated by spaces; the service parses it.
     */
    private void setDestination(String destination) {
        // An input of only spaces is empty after the trim and also lands here.
        if (destination.isEmpty()) {
            Toast.makeText(this, "Please enter a destination", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, LocationUpdatesService.class);
        // The service reads the destination from this extra; MapsActivityTest finds the start
        // intent by the same key.
        intent.putExtra("DestinationLatLong", destination);
        startService(intent);
        // Splitting on single spaces gives "10.52 20.27 15" → ["10.52", "20.27", "15"]; only the
        // first two parts are used for weather.
        loadWeather(destination.split(" "));
    }

    /**
     * Fetches the current weather at the destination when "WeatherLoad" is on. "WeatherUrl" can
     * point the call away from the API's own address. A failed fetch leaves the spinner as it was.
     */
    private void loadWeather(String[] destinationParts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // WeatherLoad defaults to true, so weather loads until the setting is turned off; a
        // destination with one part, such as "10.5", fetches nothing.
        if (!preferences.getBoolean("WeatherLoad", true) || destinationParts.length < 2) {
            return;
        }
        // The parts go into the query as typed, e.g. "?lat=10.52&lon=20.27&units=metric&appid="
        // plus the key; metric units give the Celsius and m/s that parseWeather appends.
        final String url = preferences.getString("WeatherUrl", getString(R.string.weather_url))
                + "?lat=" + destinationParts[0] + "&lon=" + destinationParts[1]
                + "&units=metric&appid=" + getString(R.string.weather_api_key);
        weatherExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both the network call and the parsing run on the executor thread; only
                    // showWeather, which touches views, is posted back to the UI thread.
                    final TripInfo weather = parseWeather(new JSONObject(fetch(url)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWeather(weather);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Only IOException and JSONException are caught here; the failure is logged
                    // and the spinner keeps whatever adapter it had.
                    Log.w("M", "Weather fetch failed: " + e);
                }
            }
        });
    }

    private static String fetch(String url) throws IOException {
        // getInputStream throws IOException when the server answers with an error status such as
        // 400, so an error body never reaches the JSON parser.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs after the try-with-resources has closed the stream, on success and on failure
            // alike.
            connection.disconnect();
        }
    }

    private static TripInfo parseWeather(JSONObject json) throws JSONException {
        // Only the first entry of the "weather" array is used; any missing key throws
        // JSONException, which loadWeather logs.
        JSONObject weather = json.getJSONArray("weather").getJSONObject(0);
        TripInfo info = new TripInfo();
        info.setMain(weather.getString("main"));
        // The reply's place name goes into the company field, which the row shows under
        // R.id.company.
        info.setCompany(json.getString("name"));
        info.setSub(weather.getString("description"));
        // getString also turns a number into text, so a temp of 24.5 becomes "24.5°C".
        info.setTemp(json.getJSONObject("main").getString("temp") + "°C");
        info.setWind(json.getJSONObject("wind").getString("speed") + " m/s");
        // Day and night codes share one drawable: "10d" and "10n" both show w10.
        info.setIcon("w" + weather.getString("icon").substring(0, 2));
        return info;
    }

    private void showWeather(TripInfo weather) {
        ArrayList<TripInfo> items = new ArrayList<>();
        items.add(new TripInfo()); // position 0 is drawn as the adapter's fixed header
        items.add(weather);
        // A new adapter replaces the old one on each successful fetch, so the spinner never holds
        // more than the header and one weather row.
        weatherSpinner.setAdapter(new WeatherSpinnerAdapter(this, R.layout.activity_spinnerrow, items, getResources()));
    }
}
