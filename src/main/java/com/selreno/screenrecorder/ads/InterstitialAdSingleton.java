/*
 * Keeps one interstitial ad for the whole app. It loads the ad when the instance is first made,
 * shows it on request once it is ready, and otherwise starts another load.
 */
package com.selreno.screenrecorder.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdSingleton {
    private static InterstitialAdSingleton instance;
    private InterstitialAd interstitialAd;

    private InterstitialAdSingleton(Context context) {
        // The application context is used so the shared instance holds no activity.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static synchronized InterstitialAdSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdSingleton(context);
        }
        return instance;
    }

    // Shows the loaded interstitial, or asks for one to show next time.
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
