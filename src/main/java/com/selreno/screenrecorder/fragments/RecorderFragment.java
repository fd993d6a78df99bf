/*
 * Runs the record button. It checks runtime and overlay permissions, then asks for screen capture
 * consent. On first use it starts and binds RecordService. It then counts down three seconds and
 * starts recording, showing the elapsed time every second until the service stops. The static
 * handler, counter and counterIsRunning are shared with MainActivity, which can cancel the
 * countdown. The service connection, the countdown runnable and the ticker all run on the main
 * looper.
 */
package com.selreno.screenrecorder.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.screenrecorder.R;
import com.selreno.screenrecorder.activities.MainActivity;
import com.selreno.screenrecorder.services.RecordService;
import com.selreno.screenrecorder.sharedprefrence.Prefrence;

import java.util.ArrayList;
import java.util.List;

public class RecorderFragment extends Fragment {
    private static final int PERMISSION_REQUEST_CODE = 101;
    private static final int CAPTURE_REQUEST_CODE = 102;
    private static final int OVERLAY_REQUEST_CODE = 103;

    // Read by MainActivity.onBackPressed to cancel a countdown in progress.
    public static boolean counterIsRunning = false;
    /**
     * The handler runs on the main looper, so the countdown, the ticker and the projection's
     * onStop callback all touch views on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Runnable counter;

    private Button recordButton;
    private TextView recordTime;
    private Prefrence prefrence;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private RecordService recordService;
    /**
     * Seconds left in the countdown, set to 3 by startCountdown.
     */
    private int count;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recordService = ((RecordService.RecordBinder) service).getRecordService();
            // Binding finishes asynchronously, so the first countdown starts here instead of in
            // onActivityResult.
            startCountdown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recordService = null;
        }
    };

    // Shows the elapsed time each second until the recording stops, here or from the notification.
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recordService != null && recordService.isRunning()) {
                recordTime.setText(prefrence.getTime());
                handler.postDelayed(ticker, 1000);
            } else {
                showStopped();
            }
        }
    };

    private void log(String s) {
        Log.e("RecorderFragment", s);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder, container, false);
        recordButton = view.findViewById(R.id.recordButton);
        recordTime = view.findViewById(R.id.recordTime);
        prefrence = new Prefrence(getActivity());
        projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves for both start and stop; it stops when the bound service
                // reports a recording.
                if (recordService != null && recordService.isRunning()) {
                    recordService.stopRecord();
                    recordService.stopForegroundMethod();
                    showStopped();
                } else if (!counterIsRunning && hasPermissions()) {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), CAPTURE_REQUEST_CODE);
                }
            }
        });
        return view;
    }

    // Asks for what this recording needs; true once all of it is granted.
    private boolean hasPermissions() {
        List<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Microphone permission is added only when prefrence.getNotiPer() is true, and camera
        // permission only when prefrence.getCamera() is true.
        if (prefrence.getNotiPer()) {
            needed.add(Manifest.permission.RECORD_AUDIO);
        }
        if (prefrence.getCamera()) {
            needed.add(Manifest.permission.CAMERA);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            return false;
        }
        // The overlay check comes only after the runtime permissions are granted. onActivityResult
        // ignores this request code, so the user presses record again after granting the overlay.
        if (prefrence.getCamera() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, OVERLAY_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single denial ends the flow with a toast.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // An empty result, as from a cancelled request, does nothing. Otherwise the repeated click
        // re-checks everything and moves on to the capture request.
        if (grantResults.length > 0) {
            recordButton.performClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), "Screen Capture Permission Denied", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each new consent gives a new projection, which is handed to the service in
        // startCountdown.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // The system may end the projection (for example when capture is revoked); the recording
        // ends with it.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (recordService != null && recordService.isRunning()) {
                    recordService.stopRecord();
                    recordService.stopForegroundMethod();
                }
            }
        }, handler);
        // startService keeps the service alive apart from this binding. When already bound, the
        // countdown starts at once.
        if (recordService == null) {
            Intent intent = new Intent(getActivity(), RecordService.class);
            getActivity().startService(intent);
            getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            startCountdown();
        }
    }

    private void startCountdown() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display size, including system bars, for the capture size and
        // density.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        recordService.setMediaProject(mediaProjection);
        recordService.setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
        // Each run shows 3, 2, then 1 a second apart. The fourth run, about three seconds in,
        // finds count at 0 and starts recording.
        count = 3;
        counterIsRunning = true;
        counter = new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    recordTime.setText(String.valueOf(count));
                    count--;
                    handler.postDelayed(counter, 1000);
                } else {
                    counterIsRunning = false;
                    startRecording();
                }
            }
        };
        handler.post(counter);
    }

    private void startRecording() {
        // If the service fails to start, the UI goes back to the idle state.
        if (!recordService.startRecord()) {
            log("recording not started");
            showStopped();
            return;
        }
        recordService.startForground();
        recordButton.setText("Stop");
        if (MainActivity.settingItem != null) {
            MainActivity.settingItem.setVisible(false);
        }
        handler.post(ticker);
    }

    private void showStopped() {
        // Removing the pending tick keeps a stopped recording from later overwriting the cleared
        // time.
        handler.removeCallbacks(ticker);
        recordButton.setText(R.string.record);
        recordTime.setText("");
        if (MainActivity.settingItem != null) {
            MainActivity.settingItem.setVisible(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These runnables sit on a static handler that outlives this fragment, so they are removed
        // here. The flag is cleared so a later record press is not blocked.
        handler.removeCallbacks(ticker);
        handler.removeCallbacks(counter);
        counterIsRunning = false;
        // recordService is non-null only after a connection, so unbinding is attempted only when
        // bound.
        if (recordService != null) {
            getActivity().unbindService(connection);
        }
    }
}
