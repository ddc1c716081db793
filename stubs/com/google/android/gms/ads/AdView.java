// Stand-in for the ad service's banner view, which no registry serves: a plain empty View that
// keeps the app's ad calls compiling and running. It shows nothing and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Takes no room on the screen. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Loads nothing: no ad is ever fetched. */
    public void loadAd(AdRequest request) {
    }
}
