/*
 * Runs a four-page onboarding pager that gates entry to MapsActivity on the fine-location
 * permission and on a first-launch flag kept in FirstLaunchPrefs. onCreate asks for the
 * permission, builds the pager and its dot indicators, and wires Skip and Next. Each page change
 * redraws the dots and turns Next into Start on the last page. launchHomeScreen clears the flag
 * and opens the map only once the permission is granted, and onRequestPermissionsResult restarts
 * this screen on a grant, asks again, or closes.
 */
package tallarel.alarm.com.tallarel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class welcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ScreenPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt on every addBottomDots call, with one dot per layout.
     */
    private TextView[] dots;
    /**
     * Must be assigned before addBottomDots or the pager adapter runs, since both read its length.
     */
    private int[] layouts;
    private Button skipButton,
            nextButton;
    private FirstLaunchPrefs settings;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
            // With four layouts the last index is 3, so only that page shows Start and hides Skip.
            if (position == layouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.i("W", "onPageScrolled");
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void addBottomDots(int position) {
        Log.i("W", "addBottomDots");
        // All dots are recreated on each call, and removeAllViews runs first so the old set is not
        // left beside the new one.
        dots = new TextView[layouts.length];
        // Both colour arrays are indexed by the current page, so each needs at least as many
        // entries as there are layouts. Every dot takes that page's inactive colour, and then the
        // selected dot takes the page's active colour.
        int[] dotsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] dotsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(dotsInactive[position]);
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[position].setTextColor(dotsActive[position]);
    }

    private int offsetFromCurrent(int offset) {
        // On page 2, offsetFromCurrent(1) returns 3.
        return offset + viewPager.getCurrentItem();
    }

    /**
     * Without the permission this only logs, so the flag stays set and onboarding shows again next
     * launch.
     */
    private void launchHomeScreen() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("W", "launchHomeScreen");
        } else {
            // The flag is cleared before the map starts, so the next launch skips onboarding.
            settings.setFirstTimeLaunch(false);
            startActivity(new Intent(this, MapsActivity.class));
            finish();
        }
    }

    private void changeStatusBarColor() {
        Log.i("W", "changeStatusBarColor");
        // Setting the status bar colour needs API 21. With system-bar backgrounds enabled and a
        // transparent colour, the full-screen layout shows behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void requestLocationPermission() {
        Log.i("W", "requestpermissionapp");
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request with code 100, which onRequestPermissionsResult
            // matches. The rationale branch only shows a toast first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(getApplicationContext(), "Please allow location access permission to start..!", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("W", "onCreate");

        settings = new FirstLaunchPrefs(this);
        // onCreate does not return here, so the permission request and the layout setup below
        // still run while the activity is finishing.
        if (!settings.isFirstTimeLaunch()) {
            launchHomeScreen();
            finish();
        }
        // This runs on every creation and does nothing once the permission is already granted.
        requestLocationPermission();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the content lay out beneath the status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);
        layouts = new int[]{
                R.layout.activity_screen1,
                R.layout.activity_screen2,
                R.layout.activity_screen3,
                R.layout.activity_screen4};
        // The dots for page 0 are drawn by hand because the listener is added later and does not
        // fire for the initial page.
        addBottomDots(0);
        changeStatusBarColor();
        pagerAdapter = new ScreenPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchHomeScreen();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page (3), i becomes 4, which is not below 4, so Next acts like Skip.
                int i = offsetFromCurrent(1);
                if (i < layouts.length) {
                    viewPager.setCurrentItem(i);
                } else {
                    launchHomeScreen();
                }
            }
        });

        // This runs after the full setup. It closes the activity when it was started again from
        // the launcher with MAIN and is not the root of its task.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.i("W", "onRequestPermissionsResult");
        // Only request code 100 is handled, and any other code returns at once.
        switch (requestCode) {
            default:
                return;
            case 100:
                // This starts this screen again with its original intent.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(getIntent());
                    return;
                } else {
                    // On API 23 and later, a false rationale after a denial means the system will
                    // not show the dialog again, so the screen closes. Otherwise the request is
                    // repeated, and it repeats for each further denial.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            && (!shouldShowRequestPermissionRationale(permissions[0]))) {
                        Toast.makeText(getApplicationContext(), "Cannot continue without the permission :(", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    } else {
                        requestLocationPermission();
                        return;
                    }
                }
        }
    }

    /**
     * Builds one page view per entry in the outer activity's layouts array.
     */
    public class ScreenPagerAdapter
            extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("W", "instantiateItem");
            // The inflater is fetched again on every call, and the field only keeps the latest
            // one.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(layouts[position], container,
                    false);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                      Object object) {
            Log.i("W", "destroyItem");
            // Removes the view that instantiateItem returned as its key. isViewFromObject depends
            // on that key being the view itself.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
