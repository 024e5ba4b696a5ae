/*
 * Shows a settings window, sized to part of the screen, where the user sets alarm wake distance
 * and volume with two seek bars, toggles three on/off options, sends a feedback email and opens
 * the app's store listing. onCreate first reads every control's starting state from the default
 * shared preferences and only then attaches listeners. Each later change is written straight back
 * under the same keys: AlarmDistance, AlarmVolume, RouteLoad, WeatherLoad and WeatherLoadPath.
 * Collapsible sections are shown and hidden by public click handlers that take a View, and the
 * activity itself never calls them.
 */
package tallarel.alarm.com.tallarel;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This activity is responsible for allowing the user to set preferences
 * such as distance, emailing developer and rating the app.
 */
public class GuideActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

    /**
     * Wake distance in metres, from 0 to 5000, mirrored to the AlarmDistance preference.
     */
    private SeekBar distanceSeek;
    /**
     * Alarm volume from 0 up to the ring stream's maximum, mirrored to AlarmVolume; 0 is labelled
     * as vibration.
     */
    private SeekBar volumeSeek;

    private LinearLayout distProgressBarVol;
    /**
     * Each collapsible section has a down arrow and an up arrow; the handlers leave one of each
     * pair visible and the other gone, with the down arrow expanding and the up arrow collapsing.
     */
    private LinearLayout emailShow;
    private LinearLayout emailDownArrow;
    private LinearLayout emailUpArrow;
    private LinearLayout progressUpVolArrow;
    private LinearLayout progressDownVolArrow;
    private LinearLayout progressDownArrow;
    private LinearLayout distProgressBar;
    private LinearLayout progressUpArrow;
    private LinearLayout distSwitchBar;
    private LinearLayout switchDownArrow;
    private LinearLayout switchUpArrow;

    private LinearLayout distWeatherSwitchBar;
    private LinearLayout weatherSwitchDownArrow;
    private LinearLayout weatherSwitchUpArrow;

    /**
     * Shown and hidden together with distWeatherSwitchBar by the weather arrow handlers, so both
     * weather switches sit in one dropdown.
     */
    private LinearLayout distWeatherSwitchBarPath;

    private ImageButton rateUsButton;
    private Switch routeSwitch;
    private Switch weatherSwitch;
    private Switch weatherPathSwitch;


    private TextView distanceText;
    private TextView volumeText;
    private AudioManager audioManager;



    private EditText bodyInput;
    private EditText subjectInput;

    /**
     * Filled from the two inputs only when Bsendclick runs.
     */
    private String emailBody;
    private String emailSubject;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the window to 80% of the screen width and 90% of its height; a 1080x1920 screen
        // gives an 864x1728 window.
        getWindow().setLayout((int) (width*.8),(int) (height*.9));

        bodyInput = (EditText) findViewById(R.id.emailbody);
        subjectInput = (EditText) findViewById(R.id.emailsubject);




        distanceText = (TextView)findViewById(R.id.duration_text);
        volumeText = (TextView)findViewById(R.id.Volsize_text);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        //Set distance seek bar
        distanceSeek = (SeekBar)findViewById(R.id.duration_seek); //finds seekbar
        distanceSeek.setMax(5000);
        // With no stored value the bar starts at 2000 m, and the range set above caps it at 5000
        // m.
        int storedPrefDist = PreferenceManager.getDefaultSharedPreferences(this).getInt("AlarmDistance", 2000);
        distanceSeek.setProgress(storedPrefDist);
        // The listener is attached after setProgress, so restoring the stored value does not run
        // onProgressChanged and write it back; that is also why the label is set by hand on the
        // next line.
        distanceSeek.setOnSeekBarChangeListener(this);
        distanceText.setText("Wake me before " + distanceSeek.getProgress() + "m");



        //Set volume seek bar
        volumeSeek = (SeekBar)findViewById(R.id.duration_seekVol); //finds seekbar
        // The ring stream sets both the bar maximum and the default stored value, so a first run
        // starts at full volume. If a stored value is above this device's maximum, the SeekBar
        // clamps it to the maximum.
        volumeSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        int storedPrefVol = PreferenceManager.getDefaultSharedPreferences(this).getInt("AlarmVolume",audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        volumeSeek.setProgress(storedPrefVol);
        volumeSeek.setOnSeekBarChangeListener(this);
        // Set directly, so a stored 0 shows "Max Volume 0" here; the vibration text appears only
        // after onProgressChanged runs.
        volumeText.setText("Max Volume " + volumeSeek.getProgress());

        distProgressBar = (LinearLayout)findViewById(R.id.distpregressbar);
        distProgressBarVol = (LinearLayout)findViewById(R.id.distpregressbarVol);

        emailShow = (LinearLayout)findViewById(R.id.emailshow);

        emailDownArrow = (LinearLayout)findViewById(R.id.Barrowemaildwn);
        emailUpArrow = (LinearLayout)findViewById(R.id.Barrowemailup);

        progressUpVolArrow = (LinearLayout)findViewById(R.id.BarrowprogressupVol);
        progressDownArrow = (LinearLayout)findViewById(R.id.Barrowprogressdwn);

        progressDownVolArrow = (LinearLayout)findViewById(R.id.BarrowprogressdwnVol);
        progressUpArrow = (LinearLayout)findViewById(R.id.Barrowprogressup);

        rateUsButton = (ImageButton) findViewById(R.id.Brateus);


        /* ROUTE SETTINGS */
        distSwitchBar = (LinearLayout)findViewById(R.id.distswitchbar);
        //Arrow drawables
        switchDownArrow = (LinearLayout)findViewById(R.id.Barrowswitchdwn);
        switchUpArrow = (LinearLayout)findViewById(R.id.Barrowswitchup);

        routeSwitch = (Switch) findViewById(R.id.routeSwitch);

        /* WEATHER SETTINGS */
        distWeatherSwitchBar = (LinearLayout)findViewById(R.id.distWeatherswitchbar);

        //Arrow drawables
        weatherSwitchDownArrow = (LinearLayout)findViewById(R.id.BarrowWeatherswitchdwn);
        weatherSwitchUpArrow = (LinearLayout)findViewById(R.id.BarrowWeatherswitchup);

        weatherSwitch = (Switch) findViewById(R.id.WeatherSwitch);

        /* WEATHER PATH SETTINGS */
        distWeatherSwitchBarPath = (LinearLayout)findViewById(R.id.distWeatherswitchbarPath);

        weatherPathSwitch = (Switch) findViewById(R.id.WeatherSwitchPath);


        // The switches are checked before their listeners are bound below, so this restore does
        // not rewrite the preferences; an option that was never stored starts on.
        weatherPathSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("WeatherLoadPath",true));
        routeSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RouteLoad",true));
        weatherSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("WeatherLoad",true));

        // These must run after the setChecked calls above, or restoring the stored states would
        // fire the listeners.
        bindRouteSwitch();
        bindWeatherSwitch();
        bindWeatherPathSwitch();


        Log.i("C", "onCreate");
    }


    /**
     * Handles the clicking of the Rate us button
     *
     * @param view the clicked button
     */
    public void bclickrateus(View view){
        // The listing id comes from getPackageName, so it follows whatever package is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + this.getPackageName()));
        startActivity(intent);
    }


    /**
     * Methods to handle all onClicks of dropdowns
     */
    public void barrowclickswitchdwn(View view){
        // Expands the route section by showing its bar and swapping the down arrow for the up
        // arrow; barrowclickswitchup reverses all three changes.
        distSwitchBar.setVisibility(View.VISIBLE);
        switchDownArrow.setVisibility(View.GONE);
        switchUpArrow.setVisibility(View.VISIBLE);
    }
    public void barrowclickswitchup(View view){
        distSwitchBar.setVisibility(View.GONE);
        switchUpArrow.setVisibility(View.GONE);
        switchDownArrow.setVisibility(View.VISIBLE);

    }


    public void barrowclickWeatherswitchdwn(View view){
        // Expands both weather rows at once; barrowclickWeatherswitchup hides the same two rows
        // again.
        distWeatherSwitchBarPath.setVisibility(View.VISIBLE);
        distWeatherSwitchBar.setVisibility(View.VISIBLE);
        weatherSwitchDownArrow.setVisibility(View.GONE);
        weatherSwitchUpArrow.setVisibility(View.VISIBLE);
    }
    public void barrowclickWeatherswitchup(View view){
        distWeatherSwitchBarPath.setVisibility(View.GONE);
        distWeatherSwitchBar.setVisibility(View.GONE);
        weatherSwitchUpArrow.setVisibility(View.GONE);
        weatherSwitchDownArrow.setVisibility(View.VISIBLE);

    }

    /**
     * The distance and volume sections each have their own up and down handlers, following the
     * same pattern as the route pair but on separate views.
     */
    public void barrowclickprogressup(View view){
        distProgressBar.setVisibility(View.GONE);
        progressUpArrow.setVisibility(View.GONE);
        progressDownArrow.setVisibility(View.VISIBLE);
    }
    public void barrowclickprogressupVol(View view){
        distProgressBarVol.setVisibility(View.GONE);
        progressUpVolArrow.setVisibility(View.GONE);
        progressDownVolArrow.setVisibility(View.VISIBLE);

    }
    public void barrowclickprogressdwn(View view){
        distProgressBar.setVisibility(View.VISIBLE);
        progressDownArrow.setVisibility(View.GONE);
        progressUpArrow.setVisibility(View.VISIBLE);
    }
    public void barrowclickprogressdwnVol(View view){
        distProgressBarVol.setVisibility(View.VISIBLE);
        progressDownVolArrow.setVisibility(View.GONE);
        progressUpVolArrow.setVisibility(View.VISIBLE);

    }
    public void barrowclickemailup(View view){
        emailShow.setVisibility(View.GONE);
        emailUpArrow.setVisibility(View.GONE);
        emailDownArrow.setVisibility(View.VISIBLE);

    }
    public void barrowclickemaildwn(View view){
        emailShow.setVisibility(View.VISIBLE);
        emailDownArrow.setVisibility(View.GONE);
        emailUpArrow.setVisibility(View.VISIBLE);
        // Only makes the subject field focusable when the email section opens; it does not request
        // focus.
        subjectInput.setFocusable(true);
    }



    public void Bsendclick(View view){
        String recipient ="feedback@app.example";
        emailSubject = subjectInput.getText().toString();
        emailBody = bodyInput.getText().toString();

        Intent emailMe = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in a
        // one-element array.
        emailMe.putExtra(Intent.EXTRA_EMAIL,new String[]{recipient});
        emailMe.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailMe.putExtra(Intent.EXTRA_TEXT, emailBody);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailMe.setType("message/rfc822");
        try{
            // If no activity can take the intent, the catch below shows a short toast instead of
            // the exception ending the activity.
            startActivity(Intent.createChooser(emailMe, "Send mail..."));
        }

        catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(GuideActivity.this,
                    "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
    }}


    /**
     * Stores the state of the route switch in the "RouteLoad" preference
     */
    public void bindRouteSwitch(){

        // Each toggle writes the new state at once with apply, which updates the in-memory
        // preferences immediately and saves to disk in the background; both branches just store
        // bChecked.
        routeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                if(bChecked){
                    PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit().putBoolean("RouteLoad", true).apply();

                }else{
                    PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit().putBoolean("RouteLoad", false).apply();
                }


            }
        });
    }

    /**
     * Stores the state of the weather switch in the "WeatherLoad" preference
     */
    public void bindWeatherSwitch(){

        // Same pattern as bindRouteSwitch, writing under the WeatherLoad key.
        weatherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                if(bChecked){
                    PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit().putBoolean("WeatherLoad", true).apply();

                }else{
                    PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit().putBoolean("WeatherLoad", false).apply();
                }


            }
        });
    }
    /**
     * Stores the state of the weather path switch in the "WeatherLoadPath" preference
     */
    public void bindWeatherPathSwitch(){

        // Same pattern again, writing under the WeatherLoadPath key, which the weather dropdown
        // shows beside WeatherLoad.
        weatherPathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                if(bChecked){
                    PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit().putBoolean("WeatherLoadPath", true).apply();

                }else{
                    PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit().putBoolean("WeatherLoadPath", false).apply();
                }


            }
        });
    }

    /**
     * Shared by both seek bars, which are told apart by view id. It fires on user drags and on any
     * progress change made after the listener is attached. Each call stores the value, so one drag
     * writes the preference many times.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        switch(seekBar.getId()){

            case R.id.duration_seek:
                distanceText.setText("Wake me before " + seekBar.getProgress() + "m");
                // The stored distance is the raw progress in metres; a bar at 1500 saves 1500 and
                // shows "Wake me before 1500m".
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("AlarmDistance",progress).apply();
                break;
            case R.id.duration_seekVol:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("AlarmVolume",progress).apply();
                // Volume 0 is still stored as 0, but the label switches to the vibration message
                // and a long toast appears each time the bar reaches 0; any value from 1 up shows
                // "Max Volume n" instead.
                if (progress==0){

                    volumeText.setText("Vibration Activated");

                    Toast.makeText(this,"Vibration Activated",Toast.LENGTH_LONG).show();
                }
                else{
                    // Here seekBar.getProgress() is the same value as progress.
                    volumeText.setText("Max Volume " + seekBar.getProgress());

                }


                break;
        }




    }

    /**
     * Nothing happens at the start or end of a drag; both methods are here only because the
     * listener interface requires them.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {



    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


    }
}
