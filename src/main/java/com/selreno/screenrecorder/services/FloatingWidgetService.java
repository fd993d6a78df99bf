/*
 * Puts a small button with the app's name over other apps for as long as the service lives. A tap
 * starts MainActivity. It uses the same overlay window settings as the camera bubble, sized to its
 * content, and removes the button when destroyed.
 */
package com.selreno.screenrecorder.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selreno.screenrecorder.R;
import com.selreno.screenrecorder.activities.MainActivity;

// A small button over other apps that opens the app.
public class FloatingWidgetService extends Service {
    private WindowManager windowManager;
    private Button widget;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        widget = new Button(this);
        widget.setText(R.string.app_name);
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingWidgetService.this, MainActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        windowManager.addView(widget, FloatingWindowService.overlayParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view was added to the window manager directly, so it has to be removed here or it
        // would stay on screen.
        windowManager.removeView(widget);
    }
}
