/*
 * Lets the user pick a start and an end on two seek bars and saves that part of a recording as a
 * new MP4 beside the original. onCreate reads the file path and the length in milliseconds from
 * the intent and sets up both bars. save checks the range and converts it to seconds. trim then
 * crops every track with mp4parser and writes a new file. sampleAt turns a time in seconds into a
 * sample index for each track.
 */
package com.selreno.screenrecorder.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.selreno.screenrecorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Saves a chosen part of a recording as a new file in the same folder.
public class TrimmerActivity extends AppCompatActivity {
    /**
     * Both bars count milliseconds from 0 to the "maxduration" extra; format and save read their
     * progress as milliseconds.
     */
    private SeekBar startBar, endBar;
    private TextView startTime, endTime;
    /**
     * Absolute path of the source file from the "path" extra. The output goes into its parent
     * folder.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        path = getIntent().getStringExtra("path");
        // If the extra is missing this is 0, so both bars stay at 0 and save always refuses with
        // the end-before-start toast.
        int maxDuration = getIntent().getIntExtra("maxduration", 0);
        ((TextView) findViewById(R.id.trimName)).setText(new File(path).getName());
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        startBar = findViewById(R.id.startBar);
        endBar = findViewById(R.id.endBar);
        // The listener ignores which bar moved and refreshes both labels, so one instance serves
        // both bars.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startTime.setText("Start " + format(startBar.getProgress()));
                endTime.setText("End " + format(endBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        // The maximum must be set before setProgress, because progress is clamped to the current
        // maximum (100 by default).
        startBar.setMax(maxDuration);
        endBar.setMax(maxDuration);
        endBar.setProgress(maxDuration);
        // A direct call fills both labels at once. setProgress only fires the listener when the
        // value changes, so with a maximum of 0 nothing else would set the text.
        listener.onProgressChanged(startBar, 0, false);
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private String format(int millis) {
        // The minutes are not wrapped. For example, 125000 ms gives "02:05" and 3600000 ms gives
        // "60:00".
        return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    private void save() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // Equal positions, including both at 0, give an empty range and are refused.
        if (end <= start) {
            Toast.makeText(this, "End must be after start", Toast.LENGTH_SHORT).show();
            return;
        }
        // The current time in milliseconds becomes the file name, which keeps it apart from the
        // source in the same folder.
        File out = new File(new File(path).getParentFile(), System.currentTimeMillis() + ".mp4");
        try {
            trim(start / 1000.0, end / 1000.0, out);
            Toast.makeText(this, "Saved to " + out.getPath(), Toast.LENGTH_LONG).show();
            finish();
        } catch (IOException e) {
            Log.e("TrimmerActivity", "trim failed", e);
            // Removes any partly written output so a broken file does not show in the recordings
            // list.
            out.delete();
            Toast.makeText(this, "Could not save the video", Toast.LENGTH_SHORT).show();
        }
    }

    private void trim(double start, double end, File out) throws IOException {
        Movie movie = MovieCreator.build(path);
        List<Track> tracks = movie.getTracks();
        // The original list is kept in tracks while the movie gets a new empty list, so addTrack
        // collects only the cropped tracks.
        movie.setTracks(new ArrayList<Track>());
        for (Track track : tracks) {
            long from = sampleAt(track, start);
            long cut = from;
            // A video track can only start on a sync sample, so its cut begins at the one before.
            long[] syncSamples = track.getSyncSamples();
            if (syncSamples != null) {
                // mp4parser sync sample numbers start at 1, so sync - 1 is a zero-based index. The
                // loop keeps the last sync sample at or before from. For example, with syncs {1,
                // 31, 61} and from = 45, cut becomes 30. A null array leaves cut at from.
                for (long sync : syncSamples) {
                    if (sync - 1 <= from) {
                        cut = sync - 1;
                    }
                }
            }
            movie.addTrack(new CroppedTrack(track, cut, sampleAt(track, end)));
        }
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // The default fragmenter leaves a track of a part shorter than two seconds without chunks.
        builder.setFragmenter(new DefaultFragmenterImpl(2));
        Container container = builder.build(movie);
        FileOutputStream stream = new FileOutputStream(out);
        try {
            container.writeContainer(stream.getChannel());
        } finally {
            stream.close();
        }
    }

    // The index of the first sample that begins at or after the given second.
    private static long sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        for (int i = 0; i < durations.length; i++) {
            if (time >= seconds) {
                return i;
            }
            // Adds each sample's duration in track time units divided by the timescale. For
            // example, with durations [500, 500, 500], timescale 1000 and 1.0 seconds, the times
            // are 0, 0.5 and 1.0, so it returns 2.
            time += durations[i] / timescale;
        }
        // A time at or beyond the end of the track gives the sample count.
        return durations.length;
    }
}
