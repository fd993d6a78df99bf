package com.selreno.screenrecorder.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

// Loads a banner into the screen's AdView and follows that screen's life.
public class GoogleAds {
    private AdView adView;

    public GoogleAds(Activity activity, AdView adView) {
        this.adView = adView;
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void startAdsCall() {
        adView.resume();
    }

    public void stopAdsCall() {
        adView.pause();
    }

    public void destroyAds() {
        adView.destroy();
    }
}
