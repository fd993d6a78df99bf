/*
 * Robolectric tests that launch MainActivity with different intents and check the results. They
 * cover the two tabs and their icons, the page-change counter for interstitials, the topic
 * subscription and screen view, the settings menu item, the "openRecordings" extra and the server
 * notification link.
 */
package com.selreno.screenrecorder;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.selreno.screenrecorder.activities.MainActivity;
import com.selreno.screenrecorder.activities.SettingActivity;
import com.selreno.screenrecorder.ads.AnalyticSingaltonClass;
import com.selreno.screenrecorder.ads.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs any posted work before the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static int icon(TabLayout tabs, int position) {
        // Reads the drawable resource id the tab icon was created from, using its shadow.
        return shadowOf(tabs.getTabAt(position).getIcon()).getCreatedFromResId();
    }

    @Test
    public void startShowsTwoTabsSubscribesAndRecordsTheScreen() {
        MainActivity activity = open(mainIntent());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Recorder", tabs.getTabAt(0).getText().toString());
        assertEquals("Recordings", tabs.getTabAt(1).getText().toString());
        // The assertions check a subscription to the "all" topic and a "MainActivity" screen view.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("all"));
        assertTrue(AnalyticSingaltonClass.getInstance(activity).screenViews.contains("MainActivity"));
    }

    @Test
    public void tabsAndSwipesChangePagesIconsAndCountAds() {
        // adPos is static, so it is reset here so that this test's page changes count from zero.
        AppController.adPos = 0;
        MainActivity activity = open(mainIntent());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);

        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.video_1, icon(tabs, 1));
        // The selected tab shows the "_1" icon and the other tab the "_2" icon.
        assertEquals(R.drawable.rec_2, icon(tabs, 0));
        assertEquals(1, AppController.adPos);

        // This is the second page change, made by swiping the pager instead of picking a tab; the
        // tab selection follows it.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.rec_1, icon(tabs, 0));
        assertEquals(R.drawable.video_2, icon(tabs, 1));

        // The third page change shows an interstitial and starts the count again.
        pager.setCurrentItem(1);
        assertEquals(0, AppController.adPos);
    }

    @Test
    public void settingsItemOpensSettings() {
        MainActivity activity = open(mainIntent());
        shadowOf(activity).clickMenuItem(R.id.setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openRecordingsExtraOpensTheRecordingsPage() {
        // The extra sends the pager to page 1, the recordings page.
        MainActivity activity = open(mainIntent().putExtra("openRecordings", "openRecordings"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void serverNotificationOpensItsLink() {
        MainActivity activity = open(mainIntent().putExtra("SERVER_NOTIFICATION", true)
                .putExtra("packagename", "https://example.com/app"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/app"), started.getData());

        // With no app for the link, the app still opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = open(mainIntent().putExtra("SERVER_NOTIFICATION", true).putExtra("packagename", "none://link"));
        assertFalse(activity.isFinishing());
    }
}
