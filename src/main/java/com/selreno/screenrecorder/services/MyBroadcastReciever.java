/*
 * Handles broadcasts that carry an "action" extra. "STOP_INTENT" binds to RecordService only if it
 * is already running, stops the recording and the foreground state, then unbinds. "OPEN_INTENT"
 * opens MainActivity with the "openRecordings" extra so it shows the recordings page. Other values
 * are only logged.
 */
package com.selreno.screenrecorder.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selreno.screenrecorder.activities.MainActivity;

// Takes the recording notification's actions.
public class MyBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        Log.e("MyBroadcastReciever", "action " + action);
        if ("STOP_INTENT".equals(action)) {
            // A receiver's own context cannot bind to services, so binding goes through the
            // application context.
            final Context appContext = context.getApplicationContext();
            // Flag 0 does not create the service, so the connection arrives only if it already
            // exists.
            appContext.bindService(new Intent(appContext, RecordService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    RecordService recordService = ((RecordService.RecordBinder) service).getRecordService();
                    recordService.stopRecord();
                    recordService.stopForegroundMethod();
                    // The binding is needed only for this one stop, so it is released at once.
                    appContext.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, 0);
        } else if ("OPEN_INTENT".equals(action)) {
            Intent open = new Intent(context, MainActivity.class);
            open.putExtra("openRecordings", "openRecordings");
            // A receiver has no task of its own, so starting an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
