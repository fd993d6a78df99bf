// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves: a request never
// loads, so isLoaded stays false and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        Log.e("InterstitialAd", "no ad is delivered");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
