/*
 * Tests welcomeActivity, the first screen: a four-page ViewPager whose dots take per-page colours
 * from two arrays, Next and Skip buttons that follow the page, and what happens at the end of the
 * intro. With ACCESS_FINE_LOCATION granted, leaving the intro clears the FirstLaunchPrefs flag and
 * opens MapsActivity, and a later start goes straight there. Without it the intro stays, and
 * onCreate has asked for the permission. The answer to that request restarts the screen with its
 * own intent or closes it.
 */
package tallarel.alarm.com.tallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity as Android starts it from the launcher. */
    static welcomeActivity launch(Application app) {
        // The package's launch intent names the launcher activity from the manifest, so
        // getIntent() is what the launcher would give, which the last test compares against.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(welcomeActivity.class, intent).setup().get();
    }

    @Test
    public void pagesDotsAndButtonsFollowThePager() {
        welcomeActivity activity = launch(app);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        LinearLayout dots = activity.findViewById(R.id.layoutDots);
        Button next = activity.findViewById(R.id.btn_next);
        Button skip = activity.findViewById(R.id.btn_skip);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Both arrays are indexed by page: the current page's dot takes active[page] and the
        // others inactive[page].
        int[] active = app.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = app.getResources().getIntArray(R.array.array_dot_inactive);
        assertEquals(active[0], ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertEquals(inactive[0], ((TextView) dots.getChildAt(1)).getCurrentTextColor());

        // Three clicks move from page 0 to page 3, the last one.
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(4, dots.getChildCount());
        assertEquals(active[3], ((TextView) dots.getChildAt(3)).getCurrentTextColor());
        assertEquals(inactive[3], ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        // On the last page Next shows the start label and Skip is gone.
        assertEquals(app.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        // Moving back restores the Next label and Skip.
        pager.setCurrentItem(1);
        assertEquals(app.getString(R.string.next), next.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
    }

    @Test
    public void withPermissionSkipOpensHomeAndTheNextStartGoesStraightOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        welcomeActivity activity = launch(app);
        ((Button) activity.findViewById(R.id.btn_skip)).performClick();
        assertFalse(new FirstLaunchPrefs(app).isFirstTimeLaunch());
        assertEquals(MapsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        welcomeActivity second = launch(app);
        assertEquals(MapsActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void withoutPermissionNextPastTheLastPageStays() {
        welcomeActivity activity = launch(app);
        Button next = activity.findViewById(R.id.btn_next);
        // Three clicks reach the last page and the fourth tries to go past it.
        for (int i = 0; i < 4; i++) {
            next.performClick();
        }
        assertTrue(new FirstLaunchPrefs(app).isFirstTimeLaunch());
        // The only screen started is the permission prompt from onCreate.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionAnswerRestartsTheScreenOrClosesIt() {
        welcomeActivity activity = launch(app);
        // Takes the permission prompt off the queue so the next started activity is the restart.
        shadowOf(activity).getNextStartedActivity();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Grant result 0 is PERMISSION_GRANTED, which restarts the screen by starting its own
        // intent.
        activity.onRequestPermissionsResult(100, permissions, new int[]{0});
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // -1 is PERMISSION_DENIED, which finishes the activity.
        activity.onRequestPermissionsResult(100, permissions, new int[]{-1});
        assertTrue(activity.isFinishing());
    }
}
