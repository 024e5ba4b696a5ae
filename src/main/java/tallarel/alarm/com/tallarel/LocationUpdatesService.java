/*
 * Tracks the device through the fused location provider and sends each new fix as a local
 * broadcast. When onStartCommand receives a "lat lng speed" destination, it arms an alarm. From
 * then on each fix runs recalculate, which measures the distance to the destination, rings and
 * vibrates inside the alarm distance, and rebuilds the location request so fixes come less often
 * when far away and more often when near. Binding a client drops foreground mode. The last unbind
 * switches to a low-power request when no alarm is armed, and starts foreground with a
 * notification unless a configuration change is under way. Setup must happen in onCreate before
 * any request is made, and recalculate fills the distance that createAdaptiveLocationRequest
 * reads.
 */
package tallarel.alarm.com.tallarel;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationUpdatesService extends Service {
    /**
     * Static so other classes can read them without binding. triggerAlarm and the cancel methods
     * set alarmRinging; requestLocationUpdates and removeLocationUpdates set requestingUpdates.
     */
    static boolean alarmRinging, requestingUpdates; //STATE VARIABLES

    //Location intervals
    private static long updateIntervalMs = 6000;
    /**
     * Minimum movement, in metres, for the default request built by createLocationRequest.
     */
    private static long smallestDisplacement = 10;
    /**
     * Computed once when the class loads: 6000 / 2 = 3000 ms.
     */
    private static long fastestIntervalMs = updateIntervalMs / 2;


    //Thread Handler
    private Handler handler; private LocationCallback locationCallback;

    // Set while a configuration change is in progress, so onUnbind does not start the foreground service
    private boolean configChanging = false;

    /// Location ///
    private Location currentLocation;
    /**
     * Rebuilt for every fix; recalculate may add the alarm-ringing extra before onNewLocation
     * sends it.
     */
    private Intent broadCastLocationIntent;
    /**
     * Action and extra keys that local receivers must use to get each fix.
     */
    public static final String BROADCAST_LOCATION = "tallarel.dlsna_000.das.com.tallarel.broadcast";
    public static final String EXTRA_LOCATION = "tallarel.dlsna_000.das.com.tallarel.location";

    /**
     * Replaced by each create*Request method; requestLocationUpdates registers whichever request
     * was built last.
     */
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedClient;


    //Location and Speed Information
    private double speed, currentLat,currentLng,destLat,destLng,remainingTime;
    /**
     * A one-element array filled by Location.distanceBetween in recalculate;
     * createAdaptiveLocationRequest reads index 0, so it must run after a recalculate.
     */
    private float[] distanceResult;
    private float displacement; //Dynamic Meters To trigger location update -ADAPTIVE DISTANCE
    /**
     * The two factors start at 3 and grow on each near-range adaptive request, held at 9 and 6.
     * onStartCommand resets all four counters.
     */
    private int updateCount = 0, displacementFactor = 3,intervalFactor=3,failCount = 0;
    /**
     * Metres that separate near-range from far-range behaviour: 12000 when the parsed speed is
     * exactly 91.6, otherwise 6000.
     */
    private long distanceThreshold;

    /// Destination
    private String [] destinationParts;
    /**
     * Raw destination extra of the form "lat lng speed", separated by single spaces.
     */
    private String destinationLatLong;

    //Alarm
    private boolean alarmActive;
    /**
     * Trigger radius in metres, read from the "AlarmDistance" preference with a default of 2000.
     */
    private Integer alarmDistance;
    private Vibrator vibrator;
    private Ringtone ringtone;
    private Uri ringtoneUri;
    private AudioManager audioManager;
    /**
     * Ring-stream volume captured before the alarm changes it; the cancel methods restore it.
     */
    private int savedVolume;
    private Ringtone notificationRingtone;
    private Uri notificationUri;
    /**
     * "0" once armed in onStartCommand, "1" after the first trigger. This ensures the pre-alarm
     * volume is saved only once, even though every later fix inside range calls triggerAlarm
     * again.
     */
    private String alarmState;
    /**
     * These Boolean objects stay null until setRingerForAlarm runs, which is why the cancel paths
     * check for null first.
     */
    private Boolean wasSilent;
    private Boolean wasVibrate;
    private Boolean wasNormal;

    private final IBinder binder = new LocalBinder();


    //Notifications
    private NotificationManager notificationManager;
    private String notificationText;
    public LocationUpdatesService() {
        configChanging = false;
        failCount = 0;
        alarmActive = false;
    }
    /**
     * A null location is ignored. recalculate runs before the broadcast is sent so that any
     * ringing extra it adds goes out with this fix.
     */
    private void onNewLocation(Location location) {
        Log.i("M", "onNewLocation");
        if(location != null){
            currentLocation = location;
            currentLat = currentLocation.getLatitude();
            currentLng = currentLocation.getLongitude();
            broadCastLocationIntent = new Intent(BROADCAST_LOCATION);
            broadCastLocationIntent.putExtra(EXTRA_LOCATION, location);
            if(alarmActive) {
                recalculate();
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastLocationIntent);

        }
    }



    /**
     * The Long parameter is in milliseconds and shadows the remainingTime field. Near range
     * (distance under distanceThreshold) example: 3000 m with threshold 6000 and factors 3 gives a
     * displacement of 1000 m, and 300000 ms / 3 gives an interval of 100000 ms; the next call uses
     * factors 4 and 4. Far range example: 10000 m gives a displacement of 5000 m with a fixed 54 s
     * interval.
     */
    private void createAdaptiveLocationRequest(Long remainingTime) {
        Log.i("M", "createAdaptiveLocationRequest");
        locationRequest = new LocationRequest();
        // The caps run before use, so a factor raised to 10 by the previous call comes back down
        // to 9 (or 7 to 6).
        if (displacementFactor >= 9) {
            displacementFactor = 9;
        }
        if(intervalFactor >= 6){
            intervalFactor = 6;
        }
        if(distanceResult[0] < distanceThreshold){
            displacement = distanceResult[0] / displacementFactor;
            // Lower bounds of 20 m and 7000 ms keep updates from becoming near-continuous as the
            // distance shrinks.
            if(displacement <= 20){
                displacement = 20;
            }
            // Long division: 100000 / 4 = 25000 ms.
            remainingTime = (long) (int)  (remainingTime/intervalFactor);
            if(remainingTime <= 7000){
                remainingTime = 7000L;
            }
                locationRequest.setInterval(remainingTime); // Android might Force the minimum Interval.
                locationRequest.setSmallestDisplacement(displacement);
                displacementFactor++;
                intervalFactor++;
        }

        if(distanceResult[0] >= distanceThreshold){
            displacement = distanceResult[0] / 2;
            locationRequest.setInterval(54000L); // Android might Force a minimum Interval as needed.
            locationRequest.setSmallestDisplacement(displacement);
        }
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    /**
     * Compares class names against every running service the ActivityManager reports.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Two actions are added. One opens MapsActivity. The other restarts this service with
     * EXTRA_STARTED_FROM_NOTIFICATION, which onStartCommand treats as a request to stop. On
     * Android O and later, the channel id must match the channel created in onCreate.
     */
    private Notification getNotification() {
        Log.i("M", "getNotification");
        Intent intent = new Intent(this, LocationUpdatesService.class);
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MapsActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .addAction(R.drawable.ic_launch, getString(R.string.launch_activity),
                        activityPendingIntent)
                .addAction(R.drawable.ic_cancel, getString(R.string.remove_location_updates),
                        servicePendingIntent)
                .setContentText(notificationText)
                .setContentTitle(LocationUtils.getNotificationTitle(this))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

                .setSmallIcon(R.drawable.monotravelweather)
                .setTicker(notificationText)
                .setColor(getResources().getColor(R.color.Orange))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel_01"); // Channel ID
        }

        return builder
                .build();
    }
    /**
     * Asynchronous. currentLocation changes only when the task succeeds with a non-null result,
     * and nothing is broadcast.
     */
    private void requestLastLocation() {
        Log.i("M", "getLastLocation");
        try {
            fusedClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                currentLocation = task.getResult();
                            } else {
                                Log.w("M", "Failed to get location.");
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.i("M", "Lost location permission."  + unlikely);
        }
    }
    /**
     * Runs on every fix inside the alarm distance while the alarm is armed. The toast, vibration
     * and ringtone play again each time, but the ringer setup happens only on the first call.
     */
    private void triggerAlarm() {
        Log.i("M", "alarmring");
        alarmRinging = true;
        if (alarmState.equals("0")) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            setRingerForAlarm();
            alarmState = "1";
        }
        Toast.makeText(this,"WAKE UP... WAKE UP...!!",Toast.LENGTH_LONG).show();
        // In each pattern the first value is the delay before vibrating. Repeat index 0 loops the
        // whole pattern until vibrator.cancel runs in a cancel method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
// 0 is infinite looping
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000}, 0));
        }else{
            // Pre-Oreo form of the same looping pattern.
            vibrator.vibrate(new long[]{500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000}, 0);
        }

        if (ringtone != null) {
            ringtone.play();
        }
    }
    /**
     * Sets the ring stream to the AlarmVolume preference (default: stream maximum). It records the
     * prior ringer mode in the was* flags so cancelling can restore it.
     * From silent it switches to normal so the ringtone is audible; from normal with volume 0 it
     * switches to vibrate.
     */
    private void setRingerForAlarm(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int alarmVolume = sharedPreferences.getInt("AlarmVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        // All three flags are cleared first so that only the mode seen now is marked for
        // restoring.
        wasNormal = wasSilent = wasVibrate = false;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                wasNormal = true;
                Log.i("MyApp", "Normal mode");
                if(alarmVolume == 0){
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }else{
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }

                break;
            case AudioManager.RINGER_MODE_SILENT:
                wasSilent = true;
                Log.i("MyApp","Silent mode");
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                wasVibrate = true;
                Log.i("MyApp","Vibrate mode");
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
        }
        // The volume is applied after the mode change.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, alarmVolume, 0);
    }

    /**
     * Default request: 6000 ms interval, 3000 ms fastest, 10 m minimum displacement, high
     * accuracy. Used at start, on rebind, after an alarm cancel and after a poor fix.
     */
    private void createLocationRequest() {
        Log.i("M", "createLocationRequest");
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    /**
     * Used by onUnbind when no alarm is armed: a 240 s interval, 120 s fastest, balanced power.
     */
    private void createLowPowerLocationRequest() {
        Log.i("M", "createLocationRequest2");
        long loiteringDelay= 240 * 1000L; //4 mins
        long minTime=120 * 1000L;
        locationRequest = new LocationRequest();
        locationRequest.setInterval(loiteringDelay);
        locationRequest.setFastestInterval(minTime);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }


    /**
     * Gives a bound client in the same process direct access to this service's public methods.
     */
    public class LocalBinder extends Binder {
        LocationUpdatesService getService() {
            // Return this instance of LocationUpdatesService so clients can call public methods
            return LocationUpdatesService.this;
        }
    }

    /**
     * Disarms the alarm, stops sound and vibration, and restores the ringer mode recorded by
     * setRingerForAlarm. Normal and vibrate also get the saved volume back; silent restores only
     * the mode. Unlike onAlarmCancel, it does not request updates again. If the alarm never rang,
     * every was* flag is null and the ringer is left as it is.
     */
    public void cancelAlarm(){
        Log.i("M","cancelAlarm");
        alarmRinging = false;
        alarmActive = false;

//Stop the ringtone
        if (ringtone != null) {
            ringtone.stop();
        }
        vibrator.cancel();
        if (wasNormal!=null && wasNormal){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0);
        }
        if (wasSilent!=null && wasSilent){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        if (wasVibrate!=null && wasVibrate){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0);
        }
    }
    /**
     * True only if this class appears among running services with its foreground flag set.
     */
    public boolean isRunningInForeground (Context context) {
        Log.i("M","serviceIsRunningInForeground");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Example: 1500 m at speed 10 gives remainingTime 150 s. With alarmDistance 2000 the alarm
     * triggers; 150 s is under distanceThreshold, so no text is built; then the request adapts. If
     * speed is 0, the division gives Infinity, which passes the 7 s floor unchanged.
     */
    public void recalculate(){
        //THE CALCULATION
        Log.i("M","calculation");
        distanceResult = new float[1];
        Location.distanceBetween(currentLat, currentLng, destLat,destLng,  distanceResult);
        distanceResult[0] = Math.abs(distanceResult[0]);
        remainingTime = (distanceResult[0])/(speed);

        // A 7 s floor, matching the 7000 ms floor used in createAdaptiveLocationRequest.
        if(remainingTime <= 7){
            remainingTime = 7;
        }

        //Alarm Trigger Logic
        if(alarmDistance >= distanceResult[0] ){
            if(alarmActive && ringtone != null){
                triggerAlarm();
                broadCastLocationIntent.putExtra("tallarel.dlsna_000.das.com.tallarel.ALARM_RINGING", alarmRinging);
            }
            if(!alarmActive){
                ringtone.stop();
            }
        }
        // Outside the radius, the current alarmRinging value still goes into the broadcast.
        if(alarmDistance < distanceResult[0] && alarmActive && ringtone!=null){
            ringtone.isPlaying();
            broadCastLocationIntent.putExtra("tallarel.dlsna_000.das.com.tallarel.ALARM_RINGING", alarmRinging);
        }
        // Status text is rebuilt only in far range. Examples: 150 s gives "2Min 30Sec"; 4000 s
        // gives 66.7 minutes, so "1Hrs 6Min". At exactly 60 s or 3600 s no branch matches and the
        // previous text stays.
        if(distanceResult[0] > distanceThreshold){
            if(remainingTime<60){
                Toast.makeText(this, "Next Time Location Check in "+ String.valueOf((int)(remainingTime%60))+"Sec",
                        Toast.LENGTH_SHORT).show();
                notificationText = "Next Time Location Check in "+ String.valueOf((int)(remainingTime%60))+"Sec";
            }
            if((remainingTime/60) < 60 && remainingTime > 60){
                Toast.makeText(this, "Next Time Location Check in "+ String.valueOf((int) ((remainingTime%3600)/60))+"Min "
                                + String.valueOf((int)(remainingTime%60))+"Sec",
                        Toast.LENGTH_SHORT).show();
                notificationText = "Next Time Location Check in "+ String.valueOf((int) ((remainingTime%3600)/60))+"Min "
                        + String.valueOf((int)(remainingTime%60))+"Sec";
            }
            if((remainingTime/60) >60){
                Toast.makeText(this, "Next Time Location Check in "+ String.valueOf((int) remainingTime/3600)+"Hrs "
                        + String.valueOf((int) (remainingTime%3600)/60)+"Min",Toast.LENGTH_SHORT).show();
                notificationText = "Next Time Location Check in "+ String.valueOf((int) remainingTime/3600)+"Hrs "
                        + String.valueOf((int) (remainingTime%3600)/60)+"Min";
            }
            // Refreshes the ongoing notification only when it is showing, which is while the
            // service is in the foreground.
            if (isRunningInForeground ( LocationUpdatesService.this ) ) {
                notificationManager.notify(NOTIFICATION_ID, getNotification());
            }
        }

        // A fix with accuracy under 500 m drives the adaptive request. After a good fix, the first
        // poor one falls back to the default request; later poor fixes only increase failCount.
        if(currentLocation.hasAccuracy() && currentLocation.getAccuracy() < 500){    //FOR dynamic
            failCount = 0;
            createAdaptiveLocationRequest((long) (remainingTime * 1000));
            if (ActivityCompat.checkSelfPermission(LocationUpdatesService.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            updateCount++;
            // Re-registers only on odd counts (1st, 3rd, and so on), so every other good fix
            // leaves the current request in place.
            if (updateCount%2 == 1){
                requestLocationUpdates();
            }
        }else{
            if(failCount == 0){
                createLocationRequest();
                requestLocationUpdates();
            }
            failCount++;
        }
    }
    /**
     * Starts the service if it is not running, so it outlives an unbind. It then registers the
     * callback on the calling thread's looper. Registering the same callback again replaces the
     * earlier request.
     */
    public void requestLocationUpdates() {
        Log.i("M", "Requesting location updates");
        requestingUpdates = true;
        LocationUtils.setRequestingLocationUpdates(this, true);
        if(!isServiceRunning(LocationUpdatesService.class)){
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        }

        try {
            if (ActivityCompat.checkSelfPermission(LocationUpdatesService.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            LocationUtils.setRequestingLocationUpdates(this, false);
            Log.i("M", "Lost location permission. Could not request updates. " + unlikely);
        }
    }
    /**
     * Unregisters the callback and stops the service. On a SecurityException the requesting
     * preference stays true.
     */
    public void removeLocationUpdates() {
        Log.i("M", "Removing location updates");
        requestingUpdates = false;
        try {
            fusedClient.removeLocationUpdates(locationCallback);
            Log.v("M", "Location update stopped .......................");
            LocationUtils.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            LocationUtils.setRequestingLocationUpdates(this, true);
            Log.i("M", "Lost location permission. Could not remove updates. " + unlikely);
        }
    }
    /**
     * Same cleanup as cancelAlarm, but first goes back to the default request so tracking
     * continues after the alarm is dismissed.
     */
    public void onAlarmCancel(){
        Log.i("M","onAlarmCancel");
        alarmRinging = false;
        alarmActive = false;
        if(!alarmActive){
            createLocationRequest();
            requestLocationUpdates();
        }
//Stop the ringtone
        if (ringtone != null) {
            ringtone.stop();
        }
        vibrator.cancel();
        if (wasNormal!=null && wasNormal){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0);
        }
        if (wasSilent!=null && wasSilent){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        if (wasVibrate!=null && wasVibrate){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("M","in onBind()");
        // Called when a client comes to the foreground
        // and binds with this service. The service should cease to be a foreground service
        // when that happens.
        stopForeground(true);
        configChanging = false;
        return binder;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("M","onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        configChanging = true;
    }
    @Override
    public void onCreate() {
        Log.i("M", "onCreate");
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };
//Getting Ringtone
        notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        notificationRingtone = RingtoneManager.getRingtone(this, notificationUri);

        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

        createLocationRequest();
        requestLastLocation();

        HandlerThread handlerThread = new HandlerThread("M");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);

            String channelId = "channel_01";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

        }
    }
    @Override
    public void onDestroy() {
        Log.i("M","onDestroy");
        cancelAlarm();
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        stopSelf();
    }


    @Override
    public void onRebind(Intent intent) {
        if(!alarmActive){
            createLocationRequest();
            requestLocationUpdates();
        }

        // Called when a client returns to the foreground
        // and binds once again with this service. The service should cease to be a foreground
        // service when that happens.
        Log.i("M", "onRebind");
        stopForeground(true);
        configChanging = false;
        super.onRebind(intent);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("M","onStartCommand");
        updateCount = 0;
        displacementFactor = 3;
        intervalFactor = 3;
        failCount =0;
        createLocationRequest();
        requestLocationUpdates();

        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);

        if (intent != null && intent.getStringExtra("DestinationLatLong") != null) {
            startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                    false);
            destinationLatLong = intent.getStringExtra("DestinationLatLong");
            // getting alarm trigger distance
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            alarmDistance = sharedPreferences.getInt("AlarmDistance", 2000);
            // The destination is also saved to the default preferences.
            sharedPreferences.edit().putString("DestinationLatLong", destinationLatLong).apply();

            destinationParts = destinationLatLong.split(" ");

            try{
                destLat = Double.valueOf(destinationParts[0]);
            }catch (NumberFormatException e){
            }
            try{
                destLng= Double.valueOf(destinationParts[1]);
            }catch (NumberFormatException e){
            }
            try{
                speed= Double.valueOf(destinationParts[2]);
                distanceThreshold = speed ==91.6 ? 12000: 6000;
            }catch (NumberFormatException e){
            }
            // Arms the alarm; recalculate runs on fixes only from here on.
            alarmActive = true;
            alarmState = "0";
        }
        // We got here because the user decided to remove location updates from the notification.

        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }

        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("M","onUnbind");
        if(!alarmActive){
            createLowPowerLocationRequest();
            requestLocationUpdates();
        }
        // Called when the last client unbinds from this
        // service. If this method is called due to a configuration change, we
        // do nothing. Otherwise, we make this service a foreground service.
        if (!configChanging && LocationUtils.isRequestingLocationUpdates(this)) {
            Log.i("M", "Starting foreground service");
            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true;
    }

    /**
     * Extra read by onStartCommand to detect the notification's stop action.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "tallarel.dlsna_000.das.com.tallarel.started_from_notification";

    /**
     * Shared by startForeground and the notify calls in recalculate, so updates replace the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 12345678;
}
