package com.selreno.screenrecorder.ads;

import android.app.Application;
import android.graphics.Typeface;

public class AppController extends Application {
    // Page changes since the last interstitial, counted by MainActivity.
    public static int adPos = 0;
    public Typeface faceContent;

    @Override
    public void onCreate() {
        super.onCreate();
        faceContent = Typeface.SANS_SERIF;
    }
}
