/*
 * Launches MainActivity, drains the main looper, and prints its title with the application class
 * name, each tab with a marker on the selected one, the record button's text and the settings menu
 * item's title. It asserts nothing; it only fails if launching or finding these views fails.
 */
package com.selreno.screenrecorder;

import android.support.design.widget.TabLayout;
import android.widget.Button;

import com.selreno.screenrecorder.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The host's part of the README's start command: launches the app and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted during launch so the tabs and their selection are settled before
        // printing.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + activity.getTitle() + " (" + activity.getApplication().getClass().getSimpleName() + ")");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        System.out.println("Button: " + ((Button) activity.findViewById(R.id.recordButton)).getText());
        System.out.println("Menu: " + MainActivity.settingItem.getTitle());
    }
}
