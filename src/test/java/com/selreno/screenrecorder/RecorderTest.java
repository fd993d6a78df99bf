/*
 * Robolectric tests that run the recorder from MainActivity's record button through RecordService,
 * the shadow MediaRecorder, the foreground notification and the camera bubble service. setUp
 * grants permissions, mounts storage, allows overlays, creates one RecordService and makes binds
 * to it return that instance, then launches MainActivity. record() clicks the button, returns a
 * granted screen-capture consent with a mocked projection token, and waits out the three-second
 * countdown. Tests store settings through Prefrence before record(), then read the recorder by
 * reflection and check the notification and the activity's button, timer text and settings item.
 * The main looper clock is advanced by hand, so timers only run inside idle calls.
 */
package com.selreno.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;

import com.selreno.screenrecorder.activities.MainActivity;
import com.selreno.screenrecorder.helper.Constants;
import com.selreno.screenrecorder.services.FloatingWindowService;
import com.selreno.screenrecorder.services.RecordService;
import com.selreno.screenrecorder.sharedprefrence.Prefrence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private Application app;
    /**
     * The same instance the activity binds to, so tests can query it directly and call its methods
     * out of turn.
     */
    private RecordService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Writes the stored settings the recorder is expected to use; a test must set them before
     * record() for them to show up in the recorder.
     */
    private Prefrence prefrence;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With these granted, a click goes straight to the consent request;
        // recordAsksForPermissionsFirstAndNeedsConsent denies one of them to see the permission
        // request instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // recordIsRefusedWithoutStorage switches this to unmounted to check that no recording
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Lets the camera bubble add its overlay window without a settings prompt.
        ShadowSettings.setCanDrawOverlays(true);
        prefrence = new Prefrence(app);
        // The device runs RecordService and binds it to whoever asks.
        Intent intent = new Intent(app, RecordService.class);
        service = Robolectric.buildService(RecordService.class, intent).create().get();
        // The activity's bindService then gets this instance's binder rather than a fresh service,
        // so assertions on service see the recording the activity started.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RecordService.class), service.onBind(intent));
        // setup() runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains tasks posted during launch, including the bind callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Only the activity is destroyed; the service object is rebuilt by the next setUp.
        controller.destroy();
    }

    /**
     * Advances the paused main looper clock in one-second steps, running whatever becomes due in
     * each step; idle(3) runs three seconds of countdown or timer ticks.
     */
    private static void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private Button recordButton() {
        return (Button) activity.findViewById(R.id.recordButton);
    }

    private String recordTime() {
        return ((TextView) activity.findViewById(R.id.recordTime)).getText().toString();
    }

    // The device's screen-capture consent: its result carries the projection service's token.
    private void consent(int result) {
        // Takes the consent request the activity launched; if none was started this fails with a
        // null pointer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        IBinder token = mock(IBinder.class);
        // queryLocalInterface returning a mock IMediaProjection means code turning the token into
        // a projection interface gets a local object instead of a remote proxy.
        when(token.queryLocalInterface(anyString())).thenReturn(mock(IMediaProjection.class));
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        // Delivers the result to the activity as if the consent screen returned with this result
        // code.
        shadowOf(activity).receiveResult(request, result, new Intent().putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void record() {
        recordButton().performClick();
        consent(Activity.RESULT_OK);
        // The countdown reads 3 right after consent; after idle(3) it has run out, and the
        // recording timer counts from 00:00, so two more seconds read 00:02.
        assertEquals("3", recordTime());
        idle(3);
    }

    private ShadowMediaRecorder recorder() {
        // mediaRecorder is a private field of the service, read by reflection and wrapped in its
        // shadow.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
    }

    private Notification notification() {
        // The notification from the latest startForeground call.
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void recordUsesTheStoredSettingsAndShowsNotificationAndTime() {
        // 1280x720 at 15 fps and 2 MiB per second; setNotiPer(true) is the stored microphone
        // setting, which makes the recorder use MIC as audio source.
        prefrence.setWidth(1280);
        prefrence.setHeight(720);
        prefrence.setFps(15);
        prefrence.setQualityencoding(2 * 1024 * 1024);
        prefrence.setNotiPer(true);
        record();

        assertTrue(service.isRunning());
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(15, recorder.getVideoFrameRate());
        assertEquals(2 * 1024 * 1024, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.dirName);
        // The service records into Constants.currentAddress, a file in the app's folder under
        // external storage named by digits only, such as 1234.mp4.
        assertEquals(Constants.currentAddress.getPath(), recorder.getOutputPath());
        assertEquals(folder, Constants.currentAddress.getParentFile());
        assertTrue(Constants.currentAddress.getName().matches("\\d+\\.mp4"));

        // Stop is action 0 and Recordings is action 1; the notification tests send these actions
        // by index.
        assertEquals("Stop", notification().actions[0].title.toString());
        assertEquals("Recordings", notification().actions[1].title.toString());
        assertEquals("Stop", recordButton().getText().toString());
        // The settings menu item is hidden while recording and visible again after stop.
        assertFalse(MainActivity.settingItem.isVisible());
        idle(2);
        assertEquals("00:02", recordTime());
    }

    @Test
    public void stopReturnsToRecordAndTheNextRecordingStartsAtZero() {
        record();
        idle(2);
        recordButton().performClick();
        assertFalse(service.isRunning());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Record", recordButton().getText().toString());
        assertTrue(MainActivity.settingItem.isVisible());

        record();
        assertTrue(service.isRunning());
        idle(1);
        assertEquals("00:01", recordTime());
    }

    @Test
    public void notificationStopActionStopsTheRecording() throws Exception {
        record();
        // Fires the Stop PendingIntent; idle(1) gives the service and activity time to handle it.
        notification().actions[0].actionIntent.send();
        idle(1);
        assertFalse(service.isRunning());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Record", recordButton().getText().toString());
    }

    @Test
    public void notificationRecordingsActionOpensTheRecordingsPage() throws PendingIntent.CanceledException {
        record();
        // The Recordings action starts MainActivity, which opens on page 1 of its view pager, the
        // recordings page.
        notification().actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity recordings = MainActivityTest.open(started);
        assertEquals(1, ((ViewPager) recordings.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void cameraBubbleShowsTheFrontCameraWhileRecording() {
        // Registers one front-facing camera at id 0; the bubble is expected to open that id.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        prefrence.setCamera(true);
        record();

        Intent started;
        // Skips other started services until the bubble's intent; if it was never started, the
        // loop fails with a null pointer.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(FloatingWindowService.class.getName()));
        // Robolectric only records startService calls, so the bubble service is built and created
        // here from the recorded intent.
        ServiceController<FloatingWindowService> bubble = Robolectric.buildService(FloatingWindowService.class, started).create();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        View preview = null;
        // Finds the camera preview among all window views; if several are SurfaceViews the last
        // one wins.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof SurfaceView) {
                preview = view;
            }
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) preview.getLayoutParams();

        long time = SystemClock.uptimeMillis();
        // A tap of 50 ms, then a second press 150 ms after the first; after that second press the
        // preview has a background.
        preview.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(preview.getBackground() != null);
        // Moving the finger from (10,10) to (60,40) moves the window by that travel, so x and y
        // become 50 and 30.
        preview.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 200, MotionEvent.ACTION_MOVE, 60, 40, 0));
        assertEquals(50, params.x);
        assertEquals(30, params.y);

        // Stopping the recording stops the bubble service; the loop waits for its stop intent the
        // same way as for the start.
        recordButton().performClick();
        Intent stopped;
        do {
            stopped = shadowOf(app).getNextStoppedService();
        } while (!stopped.getComponent().getClassName().equals(FloatingWindowService.class.getName()));
        // Destroying the bubble removes its preview from the window manager.
        bubble.destroy();
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(preview));
    }

    @Test
    public void backDuringTheCountdownStopsTheService() {
        recordButton().performClick();
        consent(Activity.RESULT_OK);
        activity.onBackPressed();
        assertEquals("Recording Not Started !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Four seconds is past the end of the countdown, so a recording that was not cancelled
        // would have started by now.
        idle(4);
        assertFalse(service.isRunning());
    }

    @Test
    public void recordAsksForPermissionsFirstAndNeedsConsent() {
        prefrence.setNotiPer(true);
        // With the microphone setting on and RECORD_AUDIO denied, the click asks for that
        // permission first.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        recordButton().performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Only the permission request is up; no screen capture is asked for yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Once granted, the click reaches consent, and a cancelled consent gives a toast and no
        // recording even after the countdown's time has passed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recordButton().performClick();
        consent(Activity.RESULT_CANCELED);
        idle(4);
        assertEquals("Screen Capture Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(service.isRunning());
    }

    @Test
    public void recorderWithoutAudioKeepsTheScreenSizeForTheDefaultResolution() {
        // No resolution or microphone setting is stored here, so the recorder takes the display's
        // real size and an audio source other than MIC.
        record();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(metrics.widthPixels, recorder().getVideoWidth());
        assertEquals(metrics.heightPixels, recorder().getVideoHeight());
        assertNotEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());
    }

    @Test
    public void recordIsRefusedWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // currentAddress is static and other tests leave it set, so it is cleared here to show
        // that no output file is chosen.
        Constants.currentAddress = null;
        // The countdown still shows and runs, but afterwards nothing records, the button still
        // reads Record and no toast is shown.
        record();
        assertFalse(service.isRunning());
        assertEquals("Record", recordButton().getText().toString());
        assertEquals(null, Constants.currentAddress);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAndStopAreRefusedOutOfTurn() {
        // Before any recording both calls return false; during a recording startRecord returns
        // false again.
        assertFalse(service.startRecord());
        assertFalse(service.stopRecord());
        record();
        assertFalse(service.startRecord());
    }

    @Test
    public void timeReadsMinutesUnderAnHourAndHoursFromOneHourOn() {
        // 65000 ms is 1 min 5 s, giving 01:05; 3599000 ms is one second under an hour, giving
        // 59:59; 3725000 ms is 1 h 2 min 5 s, giving 01:02:05.
        assertEquals("01:05", ReflectionHelpers.callInstanceMethod(service, "getTimeString", ClassParameter.from(long.class, 65000L)));
        assertEquals("59:59", ReflectionHelpers.callInstanceMethod(service, "getTimeString", ClassParameter.from(long.class, 3599000L)));
        assertEquals("01:02:05", ReflectionHelpers.callInstanceMethod(service, "getTimeString", ClassParameter.from(long.class, 3725000L)));
    }

    @Test
    public void cameraBubbleStopsItselfWithoutAFrontCamera() {
        // No camera info is registered here, so the bubble stops itself during create and shows a
        // toast.
        FloatingWindowService bubble = Robolectric.buildService(FloatingWindowService.class).create().destroy().get();
        assertTrue(shadowOf(bubble).isStoppedBySelf());
        assertEquals("No Front Camera", ShadowToast.getTextOfLatestToast());
    }
}
