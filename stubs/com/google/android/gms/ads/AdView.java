/*
 * Stand-in for Google Mobile Ads (no registry here serves it): an ad service is not rebuilt,
 * so nothing is fetched and no ad is shown; it only lets the app's calls run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty container where a banner would show. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
