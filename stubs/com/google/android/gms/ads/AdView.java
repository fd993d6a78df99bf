// Stand-in for Google Mobile Ads' AdView, which no registry here serves: a View that the layout
// inflates and that takes the calls of a banner's life. No ad is ever delivered into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.e("AdView", "no ad is delivered");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
