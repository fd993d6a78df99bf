/*
 * Hosts the app's two main pages, a recorder page and a recordings page, in a ViewPager kept in
 * step with a TabLayout, and sends the toolbar's settings item to SettingActivity. onCreate builds
 * the pager through init and then reads the launch extras: an openRecordings extra jumps to the
 * recordings page, and a SERVER_NOTIFICATION extra opens the URI carried in packagename. Every
 * page change bumps a static counter on AppController, and every third change shows an
 * interstitial. Pressing back while RecorderFragment's countdown runs stops RecordService and
 * cancels the pending countdown callback.
 */
package com.selreno.screenrecorder.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.selreno.screenrecorder.R;
import com.selreno.screenrecorder.ads.AnalyticSingaltonClass;
import com.selreno.screenrecorder.ads.AppController;
import com.selreno.screenrecorder.ads.InterstitialAdSingleton;
import com.selreno.screenrecorder.fragments.RecorderFragment;
import com.selreno.screenrecorder.fragments.RecordingsFragment;
import com.selreno.screenrecorder.services.FloatingWidgetService;
import com.selreno.screenrecorder.services.RecordService;

public class MainActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    /**
     * Request code sent with the overlay-permission settings screen, so that screen's result can
     * be matched to this request.
     */
    private static final int DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE = 1222;
    /**
     * Holds the openRecordings extra only long enough for onCreate to decide whether to open the
     * recordings page, then is cleared.
     */
    String recieve;
    public TabItem tabrecorder, tabrecordings, tabSettings;
    /**
     * Static so other code can reach the settings menu item; it is set each time the options menu
     * is created and is null until then.
     */
    public static MenuItem settingItem;
    private Menu settingMenu;
    private RecorderFragment recorderFragment;
    private RecordingsFragment recordingsFragment;

    public MainActivity() {
    }

    private void log(String s) {
        Log.e("MainActivity", s);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        settingItem = menu.findItem(R.id.setting);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.setting:
                Intent i = new Intent(this, SettingActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        log("onCreate");
        recieve = getIntent().getStringExtra("openRecordings");
        log("value is " + recieve);
        // init must run before the extras are checked, because the page switch below uses
        // viewPager, which init assigns.
        init();

        if (recieve != null) {
            recieve = null;
            // ACTION_CLOSE_SYSTEM_DIALOGS collapses system windows such as the notification shade,
            // so the recordings page is not left hidden behind them.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(it);
            // Index 1 is the recordings page in MyAdapter.getItem; the page listener also counts
            // this switch toward the interstitial.
            viewPager.setCurrentItem(1);
            log("viewPager changed");
        }
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        if (getIntent().getBooleanExtra("SERVER_NOTIFICATION", false)) {
            try {
                // The packagename extra is parsed as a URI and opened with ACTION_VIEW; if no app
                // can handle it, the exception is only printed and creation carries on.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getIntent().getStringExtra("packagename"))));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }

        }
        AnalyticSingaltonClass analyticSingaltonClass = AnalyticSingaltonClass.getInstance(this);
        analyticSingaltonClass.sendScreenAnalytics("MainActivity");
    }

    /**
     * On API 23 and above, the overlay service starts only when canDrawOverlays is true; otherwise
     * the system overlay settings page for this package opens under the request code. Older
     * versions start the service at once.
     */
    private void createFloatingWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check if the application has draw over other apps permission or not?
            //This permission is by default available for API<23. But for API > 23
            //you have to ask for the permission in runtime.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE);
            } else {
                //If permission is granted start floating widget service
                startFloatingWidgetService();
            }
        } else {
            startFloatingWidgetService();
        }
    }

    /*  Start Floating widget service */
    private void startFloatingWidgetService() {
        startService(new Intent(MainActivity.this, FloatingWidgetService.class));
    }

    private void init() {
        // Initialize Fragments
        recorderFragment = new RecorderFragment();
        recordingsFragment = new RecordingsFragment();

        tabLayout = findViewById(R.id.tablayout);
        tabrecorder = findViewById(R.id.recorder);
        tabrecordings = findViewById(R.id.recordings);
        viewPager = findViewById(R.id.viewpager);
        fragmentManager = getSupportFragmentManager();
        // The page count comes from the tabs declared in the layout, which keeps pages and tabs
        // one-to-one.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), recorderFragment, recordingsFragment);
        viewPager.setAdapter(adapter);
        // Swipes move the selected tab through this listener, and the tab listener below moves the
        // pager when a tab is tapped, so the two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The selected tab gets its _1 icon and the other tab gets its _2 icon; only
                // positions 0 and 1 are handled.
                switch (tab.getPosition()) {
                    case 0:
                        log(String.valueOf(0));
                        tab.setIcon(R.drawable.rec_1);
                        tabLayout.getTabAt(1).setIcon(R.drawable.video_2);
                        break;
                    case 1:
                        log(String.valueOf(1));
                        tab.setIcon(R.drawable.video_1);
                        tabLayout.getTabAt(0).setIcon(R.drawable.rec_2);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // adPos is static, so the count carries over between page changes and activity
                // instances. Starting from 0, the third selection brings it to 3, which resets it
                // to 0 and shows an interstitial.
                AppController.adPos++;
                if (AppController.adPos >= 3) {
                    AppController.adPos = 0;
                    InterstitialAdSingleton.getInstance(MainActivity.this).showInterstitial();
                }
                log("page Selected" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // counterIsRunning, handler and counter are statics on RecorderFragment. While the
        // countdown runs, the service is stopped and the queued counter runnable is removed, so
        // recording does not begin after the user leaves.
        if (RecorderFragment.counterIsRunning) {
            stopService(new Intent(this, RecordService.class));
            RecorderFragment.handler.removeCallbacks(RecorderFragment.counter);
            Toast.makeText(this, "Recording Not Started !!!", Toast.LENGTH_SHORT).show();
        }
    }

    // Create an inner Class where you get the Item from respective Fragments
    private class MyAdapter extends FragmentPagerAdapter {
        private int numOfTabs;
        Fragment recoder, settings, recordings;

        /**
         * Takes the page count and two fragments; the pages the pager actually shows come from
         * getItem.
         */
        public MyAdapter(FragmentManager fm, int numOfTabs, Fragment rec, Fragment recordingsFragment) {
            super(fm);
            this.numOfTabs = numOfTabs;
            recoder = rec;
            recordings = recordingsFragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // PagerAdapter's default answer is POSITION_UNCHANGED, which is negative, so it maps
            // to POSITION_NONE; the pager then drops and re-requests its pages whenever
            // notifyDataSetChanged is called.
            int index = super.getItemPosition(object);
            if (index >= 0) {
                return index;
            }
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for
            // the position, so each page's fragment is created here once and reused afterwards.
            switch (position) {
                case 0:
                    return new RecorderFragment();
                case 1:
                    return new RecordingsFragment();
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            return numOfTabs;

        }


    }
}
