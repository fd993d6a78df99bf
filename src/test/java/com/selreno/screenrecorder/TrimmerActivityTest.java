/*
 * Robolectric tests for TrimmerActivity's save. trim() starts the activity on a copy of the test
 * clip with path and maxduration extras, sets the start and end seek bars in milliseconds and
 * clicks save. Tests then read the folder and the latest toast, and parse the written file with
 * mp4parser to check its track lengths.
 */
package com.selreno.screenrecorder;

import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.selreno.screenrecorder.activities.TrimmerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {
    private File clip;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Uses the same folder and resource as RecordingsTest, so the folder holds only this clip
        // before saving.
        clip = RecordingsTest.addRecording("clip.mp4");
    }

    private TrimmerActivity trim(int start, int end) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class)
                .putExtra("path", clip.getAbsolutePath()).putExtra("maxduration", 3000);
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        ((SeekBar) activity.findViewById(R.id.startBar)).setProgress(start);
        ((SeekBar) activity.findViewById(R.id.endBar)).setProgress(end);
        // Save runs on the click; the tests check its results right after.
        activity.findViewById(R.id.saveButton).performClick();
        return activity;
    }

    private static double seconds(Track track) {
        // Track duration is in timescale units, so dividing by the timescale gives seconds, e.g.
        // 90000 units at 90000 per second is 1.0.
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    @Test
    public void saveWritesTheChosenSecondAsANewRecording() throws Exception {
        TrimmerActivity activity = trim(1000, 2000);
        // A successful save finishes the activity.
        assertTrue(activity.isFinishing());
        File[] files = clip.getParentFile().listFiles();
        assertEquals(2, files.length);
        // The folder holds the clip and the saved file, so whichever is not the clip is the new
        // recording.
        File saved = files[0].equals(clip) ? files[1] : files[0];
        assertTrue(saved.getName().matches("\\d+\\.mp4"));
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());

        Movie movie = MovieCreator.build(saved.getPath());
        // Both tracks of the saved file last about one second, within 0.15 s.
        assertEquals(2, movie.getTracks().size());
        for (Track track : movie.getTracks()) {
            assertEquals(1.0, seconds(track), 0.15);
        }
    }

    @Test
    public void anEndBeforeTheStartWritesNothing() {
        // An end of 1000 before a start of 2000 gives a toast and leaves only the original clip in
        // the folder.
        trim(2000, 1000);
        assertEquals("End must be after start", ShadowToast.getTextOfLatestToast());
        assertEquals(1, clip.getParentFile().listFiles().length);
    }
}
