/*
 * Robolectric tests for the recordings page of MainActivity. setUp copies a test clip into the
 * app's recordings folder under external storage, dates it a minute back, registers what the
 * shadow MediaMetadataRetriever reports for it, and opens MainActivity on the recordings page.
 * Helpers lay out the RecyclerView at a fixed size so its rows exist, read views from a row, and
 * press buttons on the latest AlertDialog after which the main looper is drained. Tests cover
 * ordering and refresh, play, rename checks, delete, share and each entry of a row's pop-up menu;
 * addRecording is also used by TrimmerActivityTest.
 */
package com.selreno.screenrecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selreno.screenrecorder.activities.MainActivity;
import com.selreno.screenrecorder.activities.TrimmerActivity;
import com.selreno.screenrecorder.helper.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private File folder;
    private File clip;
    private MainActivity activity;

    // Copies the test recording into the recordings folder.
    static File addRecording(String name) throws Exception {
        // The same folder the recorder writes into: Constants.dirName under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.dirName);
        folder.mkdirs();
        File file = new File(folder, name);
        // Copies the /clip.mp4 resource from the test classpath; Files.copy without a replace
        // option throws if the file exists, so each name can be added once per test.
        try (InputStream in = RecordingsTest.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clip = addRecording("clip.mp4");
        // One minute older than anything added later in the test, so a new recording sorts before
        // it in newest-first order.
        clip.setLastModified(clip.lastModified() - 60000);
        folder = clip.getParentFile();
        // What the device's decoder reports of the recording, and its middle frame.
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        // The metadata is keyed by the file's path: 32x32 pixels, 3000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The frame time is in microseconds: 1500000 is 1.5 s, the middle of the 3000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(source, 1500000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        // The openRecordings extra makes MainActivity show the recordings page.
        activity = MainActivityTest.open(MainActivityTest.mainIntent().putExtra("openRecordings", "openRecordings"));
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Measuring and laying out at 1000x2000 makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private View row(int position, int id) {
        // Position is the adapter position; a row that was not laid out gives a null pointer here.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String name(int position) {
        // Names are shown with the first letter capitalized, so clip.mp4 reads Clip.mp4.
        return ((TextView) row(position, R.id.audio_name)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Runs the work posted by the button's click handler before the test checks files or
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(String name) {
        // Always renames the first row.
        row(0, R.id.imgview_rename).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editTextRename)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsTheRecordingsNewestFirstAndRefreshesWhenShown() throws Exception {
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Clip.mp4", name(0));
        // Picasso decodes the thumbnail on its own thread, then sets it on the main thread.
        ImageView thumbnail = (ImageView) row(0, R.id.image_icon);
        // Polls up to 50 times, about five seconds of wall time: the sleep gives the decoding
        // thread time and idleFor runs what it posted to the main thread.
        for (int i = 0; i < 50 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(thumbnail.getDrawable() != null);

        addRecording("new.mp4");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Leaving page 1 and coming back makes the list reload, so new.mp4, being newer, is listed
        // first.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("New.mp4", name(0));
        assertEquals("Clip.mp4", name(1));
    }

    @Test
    public void playAndThumbnailOpenTheVideo() {
        row(0, R.id.imgview_play).performClick();
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The video is opened through the file Uri of the recording.
        assertEquals(Uri.fromFile(clip), play.getData());

        row(0, R.id.image_icon).performClick();
        assertEquals(Uri.fromFile(clip), started().getData());
    }

    @Test
    public void renameChecksTheNameAndRenamesTheFile() throws Exception {
        // An empty name gives a toast and the same dialog stays open.
        rename("");
        assertEquals("Enter file name", ShadowToast.getTextOfLatestToast());
        AlertDialog again = dialog();
        assertTrue(again.isShowing());

        // A name with a space and an exclamation mark is refused and the file keeps its name.
        rename("bad name!");
        assertEquals("Enter Valid File Name", ShadowToast.getTextOfLatestToast());
        assertNotSame(again, dialog());
        assertTrue(clip.exists());

        // A name that another recording holds leaves both recordings as they are.
        File other = addRecording("other.mp4");
        // Renaming to a name another recording already has changes neither file nor the shown
        // name.
        rename("other.mp4");
        assertTrue(clip.exists() && other.exists());
        assertEquals("Clip.mp4", name(0));

        // The extension is added to the entered name, so holiday becomes holiday.mp4, shown as
        // Holiday.mp4.
        rename("holiday");
        assertFalse(clip.exists());
        assertTrue(new File(folder, "holiday.mp4").exists());
        assertEquals("Holiday.mp4", name(0));
    }

    @Test
    public void deleteAsksAndOnlyYesDeletes() {
        row(0, R.id.imgview_delete).performClick();
        // The negative button keeps the file and the row; the positive button deletes both.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(clip.exists());
        assertEquals(1, list().getAdapter().getItemCount());

        row(0, R.id.imgview_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void shareOffersTheRecordingWithTheRecommendation() {
        // Share starts a chooser wrapping an ACTION_SEND intent with the file Uri as stream and a
        // recommendation text.
        row(0, R.id.imgview_share).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this application"));
    }

    private ListView more() {
        row(0, R.id.iv_more).performClick();
        // Goes down through first children from the pop-up's content view until it reaches the
        // menu's ListView.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    private void choose(int position) {
        ListView menu = more();
        // Clicks the entry at this position with no view, using the adapter's id for it.
        menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
    }

    @Test
    public void moreMenuReachesEachAction() {
        ListView menu = more();
        // Five entries, used below by position: 0 play, 1 edit, 2 rename, 3 share, 4 delete.
        assertEquals(5, menu.getAdapter().getCount());

        choose(0);
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // A video whose duration can not be read is not opened for editing.
        choose(1);
        assertEquals("Video Can Not Be Edited", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());
        // The metadata in setUp is keyed by path; only once the duration is registered under the
        // clip's Uri does the edit entry open the trimmer.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        choose(1);
        Intent edit = started();
        assertEquals(TrimmerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), edit.getStringExtra("path"));
        // The trimmer gets the file's path and its 3000 ms duration as extras.
        assertEquals(3000, edit.getIntExtra("maxduration", 0));

        choose(2);
        assertTrue(dialog().findViewById(R.id.editTextRename) != null);

        choose(3);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        choose(4);
        // Delete asks first; confirming removes the file.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clip.exists());
    }
}
