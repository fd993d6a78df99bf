/*
 * Checks that SettingActivity's choice dialogs and switches store their values through Prefrence
 * and that a new SettingActivity shows labels and checked items from the stored values. choose()
 * opens a card's list dialog, clicks one item and confirms with the positive button.
 */
package com.selreno.screenrecorder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selreno.screenrecorder.activities.SettingActivity;
import com.selreno.screenrecorder.sharedprefrence.Prefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static AlertDialog choose(SettingActivity activity, int card, int item) {
        activity.findViewById(card).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is passed as both position and id.
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsStoreTheChoiceAndShowItsLabelAgainLater() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertNotNull((AdView) activity.findViewById(R.id.adViewRecordersetting));
        Prefrence prefrence = new Prefrence(activity);

        // Quality item 0 stores 5 MiB per second, shown as Very High.
        choose(activity, R.id.cardViewQuality, 0);
        assertEquals(5 * 1024 * 1024, prefrence.getQualityEncoding());
        assertEquals("Very High", text(activity, R.id.tv_quality_LHM));

        // Fps item 5 stores 15, shown as 15fps.
        choose(activity, R.id.cardViewFps, 5);
        assertEquals(15, prefrence.getFps());
        assertEquals("15fps", text(activity, R.id.fpsText));

        // Resolution item 2 stores 1280x720, shown as 720p.
        choose(activity, R.id.cardViewResolution, 2);
        assertEquals(1280, prefrence.getWidth());
        assertEquals(720, prefrence.getHeight());
        assertEquals("720p", text(activity, R.id.resolutionText));

        // Item 0 stores 1x1, which a later activity shows as Default.
        choose(activity, R.id.cardViewResolution, 0);
        assertEquals(1, prefrence.getWidth());
        assertEquals(1, prefrence.getHeight());
        // The first activity is torn down before a second one reads the stored values.
        controller.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Very High", text(again, R.id.tv_quality_LHM));
        assertEquals("15fps", text(again, R.id.fpsText));
        assertEquals("Default", text(again, R.id.resolutionText));
        again.findViewById(R.id.cardViewFps).performClick();
        // The fps dialog opens with the stored choice, index 5, already checked.
        assertEquals(5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void switchesStoreMicAndCameraAndCameraTurnsTheMicOn() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Prefrence prefrence = new Prefrence(activity);
        Switch microphone = (Switch) activity.findViewById(R.id.microphone);
        Switch camera = (Switch) activity.findViewById(R.id.camera);

        // The microphone switch toggles the value getNotiPer returns: on after one click, off
        // after two.
        microphone.performClick();
        assertTrue(prefrence.getNotiPer());
        microphone.performClick();
        assertFalse(prefrence.getNotiPer());

        // Turning the camera on also turns the microphone switch and its stored value on, and
        // shows a dialog.
        camera.performClick();
        assertTrue(prefrence.getCamera());
        assertTrue(microphone.isChecked());
        assertTrue(prefrence.getNotiPer());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        camera.performClick();
        assertFalse(prefrence.getCamera());
    }
}
