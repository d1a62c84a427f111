/*
 * Stand-in for Google Mobile Ads (no registry here serves it): an ad service is not rebuilt,
 * so nothing is fetched and no ad is shown; it only lets the app's calls run.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so its listener is never told of an ad and show() has nothing to show. */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
