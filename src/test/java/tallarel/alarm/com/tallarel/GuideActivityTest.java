/*
 * Robolectric tests for GuideActivity, the settings screen. Its seek bars start from the
 * AlarmDistance and AlarmVolume values in the default shared preferences and write back each
 * change with a matching label. Three switches write their own boolean keys, each section opens
 * and closes with a down and an up arrow, and the feedback form sends its subject and body through
 * an email chooser. Each test builds the activity with setup(), which runs it through create,
 * start and resume, and reads the same preferences the activity writes.
 */
package tallarel.alarm.com.tallarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty unless a
     * test writes them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private String text(GuideActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storedSettingsAreRestoredAndChangesPersisted() {
        // commit writes synchronously, so the activity built by setup() on the next line already
        // reads 3000 and 3.
        prefs.edit().putInt("AlarmDistance", 3000).putInt("AlarmVolume", 3).commit();
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        SeekBar distance = activity.findViewById(R.id.duration_seek);
        SeekBar volume = activity.findViewById(R.id.duration_seekVol);
        assertEquals(3000, distance.getProgress());
        assertEquals("Wake me before 3000m", text(activity, R.id.duration_text));
        assertEquals(3, volume.getProgress());
        assertEquals("Max Volume 3", text(activity, R.id.Volsize_text));

        // Setting progress from code still calls the seek bar's listener, which updates the label
        // and stores the value.
        distance.setProgress(1500);
        assertEquals("Wake me before 1500m", text(activity, R.id.duration_text));
        assertEquals(1500, prefs.getInt("AlarmDistance", 0));
        // Volume 0 switches the label to the vibration text instead of a number.
        volume.setProgress(0);
        assertEquals("Vibration Activated", text(activity, R.id.Volsize_text));
        assertEquals(0, prefs.getInt("AlarmVolume", -1));
        volume.setProgress(2);
        assertEquals("Max Volume 2", text(activity, R.id.Volsize_text));

        // switches and keys pair up by index.
        int[] switches = {R.id.routeSwitch, R.id.WeatherSwitch, R.id.WeatherSwitchPath};
        String[] keys = {"RouteLoad", "WeatherLoad", "WeatherLoadPath"};
        for (int i = 0; i < switches.length; i++) {
            ((Switch) activity.findViewById(switches[i])).setChecked(false);
            // The default of true makes this pass only when the switch actually wrote false.
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
        }
    }

    @Test
    public void arrowsOpenAndCloseTheirSections() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Each row lists a section's down arrow, its up arrow and the section that they toggle.
        int[][] sections = {
                {R.id.Barrowprogressdwn, R.id.Barrowprogressup, R.id.distpregressbar},
                {R.id.BarrowprogressdwnVol, R.id.BarrowprogressupVol, R.id.distpregressbarVol},
                {R.id.Barrowswitchdwn, R.id.Barrowswitchup, R.id.distswitchbar},
                {R.id.BarrowWeatherswitchdwn, R.id.BarrowWeatherswitchup, R.id.distWeatherswitchbarPath},
                {R.id.Barrowemaildwn, R.id.Barrowemailup, R.id.emailshow}};
        for (int[] ids : sections) {
            View down = activity.findViewById(ids[0]), up = activity.findViewById(ids[1]),
                    section = activity.findViewById(ids[2]);
            assertEquals(View.GONE, section.getVisibility());
            // Down opens the section and hides itself; up closes it, brings down back and hides
            // itself.
            down.performClick();
            assertEquals(View.VISIBLE, section.getVisibility());
            assertEquals(View.GONE, down.getVisibility());
            up.performClick();
            assertEquals(View.GONE, section.getVisibility());
            assertEquals(View.VISIBLE, down.getVisibility());
            assertEquals(View.GONE, up.getVisibility());
        }
    }

    @Test
    public void feedbackMailGoesOutThroughAChooser() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailsubject)).setText("Late alarm");
        ((EditText) activity.findViewById(R.id.emailbody)).setText("It rang at the stop.");
        LinearLayout email = activity.findViewById(R.id.emailshow);
        // The last child of the email section is the send control.
        email.getChildAt(email.getChildCount() - 1).performClick();

        // The send intent arrives wrapped in an ACTION_CHOOSER, with the ACTION_SEND intent itself
        // in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Late alarm", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It rang at the stop.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
