/*
 * Opens the front camera and shows its preview in a 120 dp square window over other apps. Touches
 * on the window are sent to a double-tap detector, a pinch detector and drag handling. A double
 * tap pauses or resumes the preview, a pinch changes the zoom, and a one-finger drag moves the
 * window. onDestroy releases the camera and removes the window. The service is started, not bound.
 */
package com.selreno.screenrecorder.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

// The camera bubble: the front camera's preview in a small window over other apps while recording.
public class FloatingWindowService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private SurfaceView preview;
    private Camera camera;
    /**
     * True while a double tap has paused the preview and blacked out the window.
     */
    private boolean hidden = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // A window over other apps, in the top left corner, that never takes the keyboard.
    static WindowManager.LayoutParams overlayParams(int width, int height) {
        // Android O and later need TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE. A
        // translucent pixel format is used.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-start gravity, params.x and params.y are offsets from the top left corner,
        // which the drag code adds to.
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int front = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If there are several front cameras, the last one found is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
            }
        }
        // Returning here leaves camera null and adds no window, which onDestroy checks.
        if (front < 0) {
            Toast.makeText(this, "No Front Camera", Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }
        camera = Camera.open(front);
        preview = new SurfaceView(this);
        // The preview starts only once the surface exists, because setPreviewDisplay needs a ready
        // holder.
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // Converts 120 dp to pixels; for example, a density of 2.0 gives 240 px.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        params = overlayParams(size, size);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(preview, params);

        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The window stays to take the next double tap; only the preview goes.
                hidden = !hidden;
                if (hidden) {
                    camera.stopPreview();
                    preview.setBackgroundColor(Color.BLACK);
                } else {
                    preview.setBackground(null);
                    camera.startPreview();
                }
                return true;
            }
        });
        final ScaleGestureDetector zoomDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    // Each scale event moves one zoom step in the pinch direction, clamped to the
                    // range 0 to getMaxZoom. For example, pinching in at zoom 0 gives -1, which
                    // becomes 0.
                    int zoom = parameters.getZoom() + (detector.getScaleFactor() > 1 ? 1 : -1);
                    parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
                    camera.setParameters(parameters);
                }
                return true;
            }
        });
        preview.setOnTouchListener(new View.OnTouchListener() {
            private int startX, startY;
            private float touchX, touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event before the drag handling, so one gesture can be
                // both tracked and dragged.
                tapDetector.onTouchEvent(event);
                zoomDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // At touch down the window's position and the finger's screen position are
                        // stored. Raw coordinates are used because the view itself moves under the
                        // finger.
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 1) {
                            // The new position is the start plus the finger's offset. For example,
                            // with the window at (10, 20) and the finger moving from (100, 100) to
                            // (150, 130), the window moves to (60, 50).
                            params.x = startX + (int) (event.getRawX() - touchX);
                            params.y = startY + (int) (event.getRawY() - touchY);
                            windowManager.updateViewLayout(preview, params);
                        }
                        break;
                }
                // Returning true claims the whole gesture, so later move events and second
                // pointers keep arriving.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.e("FloatingWindowService", "Destroyed");
        super.onDestroy();
        // The camera is null when no front camera was found; in that case no window was added
        // either, so removeView is skipped.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            windowManager.removeView(preview);
        }
    }
}
