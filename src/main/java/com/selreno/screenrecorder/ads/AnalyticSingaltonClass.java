package com.selreno.screenrecorder.ads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each screen view. No analytics service is reachable here, so the views are kept in
 * screenViews and logged.
 */
public class AnalyticSingaltonClass {
    private static AnalyticSingaltonClass instance;
    public final List<String> screenViews = new ArrayList<>();

    public static synchronized AnalyticSingaltonClass getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticSingaltonClass();
        }
        return instance;
    }

    public void sendScreenAnalytics(String screenName) {
        screenViews.add(screenName);
        Log.e("Analytics", "screen view " + screenName);
    }
}
