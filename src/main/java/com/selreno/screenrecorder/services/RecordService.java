/*
 * Records the device screen to an MP4 file through a bound service. A client binds, gets this
 * instance from RecordBinder, hands it a MediaProjection plus screen size and density, and then
 * calls startRecord and later stopRecord. startRecord prepares a MediaRecorder whose input surface
 * backs a mirrored virtual display, starts it, and runs a once-a-second timer that stores the
 * elapsed time as text in shared preferences. The recorder is created once in onCreate and reset
 * after each session so it can be configured again. startForground shows an ongoing notification
 * with stop and open actions.
 */
package com.selreno.screenrecorder.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.selreno.screenrecorder.R;
import com.selreno.screenrecorder.activities.MainActivity;
import com.selreno.screenrecorder.helper.Constants;
import com.selreno.screenrecorder.sharedprefrence.Prefrence;

import java.io.File;
import java.io.IOException;

public class RecordService extends Service {

    /**
     * Returned by onBind; getRecordService gives the bound client this service instance so it can
     * call the public methods below directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * Capture size and density set by setConfig; initRecorder may replace width and height with
     * stored preference values before the virtual display is created with them.
     */
    private int width;
    private int height;
    private int dpi;
    /**
     * True between a successful startRecord and the next stopRecord; both methods check it so
     * repeated calls return false instead of acting twice.
     */
    private boolean running;
    /**
     * Reassigned by startTimer on every tick, so they always hold the most recently posted
     * runnable, which is the one stopRecord removes.
     */
    Runnable timerRunnable;
    Handler timerHandler;


    /**
     * Whole seconds counted by timer ticks; startRecord resets it to 0.
     */
    private int elapsedSeconds=0;
    private String time;


    private Prefrence prefersettings;
    private Notification notificationCompat;
    Prefrence serPrefrence;
    private HandlerThread handlerThread;
    public static final int NOTIFICATION_ID_FOREGROUND_SERVICE = 8466503;


    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        handlerThread = new HandlerThread("service_thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        running = false;
        prefersettings = new Prefrence(getApplicationContext());

        // One recorder serves every session of this service instance; it is reset after each stop
        // or failed init and released only in onDestroy.
        mediaRecorder = new MediaRecorder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent itself
        // is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("service", "Destroyed");
        // After release the recorder cannot be used again, which is acceptable here because the
        // service is ending.
        mediaRecorder.release();
        handlerThread.quit();
        super.onDestroy();
    }


    /**
     * Must be called before startRecord, which returns false while the projection is null.
     */
    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * initRecorder overwrites width and height when both stored preference values differ from 1;
     * dpi is always used as given.
     */
    public void setConfig(int width, int height , int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    /**
     * The order matters: initRecorder must prepare the recorder before createVirtualDisplay asks
     * it for its input surface, and the display must exist before start so frames reach the
     * encoder.
     */
    public boolean startRecord() {
        if (mediaProjection == null || running) {
            return false;
        }

        // Each recording's time starts from 00:00.
        elapsedSeconds = 0;
        // getTimeString(0) has zero hours, so it takes the short form and gives "00:00".
        prefersettings.setTime(getTimeString(0));
        if (!initRecorder()) {
            // Back to the initial state, so the next try can configure it again.
            mediaRecorder.reset();
            return false;
        }
        createVirtualDisplay();
        mediaRecorder.start();
        // The toast and the timer follow a start() that returned, so a failed start shows neither.
        Toast.makeText(this,"Recording Started",Toast.LENGTH_SHORT).show();
        startTimer();
        // The floating window service is started only when the stored camera flag is true.
        if(prefersettings.getCamera()==true ) {
            startService(new Intent(RecordService.this, FloatingWindowService.class));
        }
        // Set only after everything above succeeded.
        running = true;
        return true;
    }


    private long elapsedMillis;

    // Ticks once a second and stores the formatted elapsed recording time
    private void startTimer() {

         // Each call creates a Handler on the calling thread's looper and posts one runnable a
         // second later. That runnable calls startTimer again, so ticks form a chain rather than a
         // repeating post.
         timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {

                elapsedSeconds++;
                // Example: on the 75th tick this is 75000, and getTimeString turns it into
                // "01:15".
                elapsedMillis = elapsedSeconds*1000;
                time = getTimeString(elapsedMillis);
                prefersettings.setTime(time);
                startTimer();
            }
        };
        timerHandler.postDelayed(timerRunnable,1000);
    }

    /**
     * Splits the milliseconds into hours, minutes within the hour and seconds within the minute,
     * each padded to two digits, and adds the hour field only when it is nonzero. Example: 3725000
     * gives 1 h, 2 min and 5 s, so "01:02:05"; 125000 gives "02:05".
     */
    private String getTimeString(long milliseconds) {
        StringBuffer buf = new StringBuffer();

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        if (hours == 0) {
            buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        } else {
            buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        }
        return buf.toString();
    }


    /**
     * Promotes the service to the foreground with the notification built below;
     * stopForegroundMethod removes it again.
     */
    public void startForground() {
        startForeground(NOTIFICATION_ID_FOREGROUND_SERVICE, startNotification());
    }
    private Notification startNotification() {
        Log.i("NextActivity", "startNotification");

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; the builder below posts to the "default"
        // channel id created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationManager.createNotificationChannel(notificationChannel);
        }


        Intent intentOpen = new Intent(getApplicationContext(), MyBroadcastReciever.class);
        intentOpen.putExtra("action", "OPEN_INTENT");

        Intent intentStop = new Intent(getApplicationContext(), MyBroadcastReciever.class);
        intentStop.putExtra("action", "STOP_INTENT");


        // Request codes 0 and 1 keep the two broadcasts apart, because intents that differ only in
        // their extras would otherwise match and share one PendingIntent.
        PendingIntent piOpen = PendingIntent.getBroadcast(getApplicationContext(), 0, intentOpen, 0);
        PendingIntent piStop = PendingIntent.getBroadcast(getApplicationContext(), 1, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "default")
                .setSmallIcon(R.drawable.appiconnoti)
                .setContentTitle("Recording Screen !")
                .setContentText("Click To Open App ")
                .setAutoCancel(false)
                .setOngoing(true)
                .setColorized(true)
                .addAction(R.drawable.ic_stop_black_24dp, "Stop", piStop)
                .addAction(R.drawable.ic_folder_open_black_24dp, "Recordings", piOpen);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        return notificationBuilder.build();

    }




    /**
     * Returns false if nothing is running. Otherwise it stops the tick chain and the recorder,
     * resets the recorder for reuse, releases the display, stops the projection and stops both
     * services. A stopped projection cannot be restarted, so setMediaProject needs a fresh one
     * before the next startRecord.
     */
    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        // running is true here, so startRecord has run and timerHandler is non-null.
        timerHandler.removeCallbacks(timerRunnable);
        running = false;

        try {
            // Exceptions from stop are printed, not rethrown, so the teardown below still runs.
            mediaRecorder.stop();
        }catch (Exception e){e.printStackTrace();}


        // reset returns the recorder to its initial state so initRecorder can configure it again.
        mediaRecorder.reset();
        virtualDisplay.release();
        mediaProjection.stop();
        // The system destroys the service only once no client remains bound.
        stopService(new Intent(RecordService.this, RecordService.class));
        try {
            Intent intent = new Intent(RecordService.this, FloatingWindowService.class);
            stopService(intent);
        }catch (Exception e){e.printStackTrace();}
        return true;
    }
    public void stopForegroundMethod(){
        stopForeground(true);
    }


    /**
     * Mirrors the projected screen into the recorder's input surface at the current width, height
     * and dpi.
     */
    private void createVirtualDisplay() {
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    // False when there is no folder to record into or the recorder could not be prepared.
    private boolean initRecorder() {
        String folder = getsaveDirectory();
        if (folder == null) {
            return false;
        }

        Prefrence pref = new Prefrence(getApplicationContext());
        int pref_height = pref.getHeight();
        int pref_width = pref.getWidth();
        // When unset, the frame rate defaults to 30 and the bit rate to 4194304 (4 × 1024 × 1024)
        // bits per second.
        int pref_fps = pref.getFps();
        int pref_avg_encoding = pref.getQualityEncoding();


        // A stored size of 1 means no resolution was chosen; keep the configured one
        if (pref_height != 1 && pref_width != 1) {
            width = pref_width;
            height = pref_height;
        }

        // When the stored notiPer flag is set, microphone audio is added with the AMR-NB encoder;
        // otherwise the file holds video only. In both branches the setters follow MediaRecorder's
        // required order: sources, then output format, then file, size and encoders, then prepare.
        if (pref.getNotiPer()) {

            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // The file is named after the current epoch milliseconds; folder already ends in "/".
            // The path is also kept in Constants.currentAddress.
            String path = folder + System.currentTimeMillis() + ".mp4";
            mediaRecorder.setOutputFile(path);
            Constants.currentAddress = new File(path);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setVideoEncodingBitRate(pref_avg_encoding);
            mediaRecorder.setVideoFrameRate(pref_fps);
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        } else {

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            String path = folder + System.currentTimeMillis() + ".mp4";
            mediaRecorder.setOutputFile(path);
            Constants.currentAddress = new File(path);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoEncodingBitRate(pref_avg_encoding);
            mediaRecorder.setVideoFrameRate(pref_fps);
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the external storage root plus Constants.dirName with a trailing slash, creating the
     * folder if it is missing. It returns null when external storage is not mounted or mkdirs
     * fails.
     */
    public String getsaveDirectory() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.dirName + "/";

            File folder = new File(rootDir);
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();

            }
            if (success) {
                return rootDir;
            } else {

                return null;
            }
        } else {
            return null;
        }
    }
}
