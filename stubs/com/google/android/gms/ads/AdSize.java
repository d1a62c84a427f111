/*
 * Stand-in for Google Mobile Ads (no registry here serves it): an ad service is not rebuilt,
 * so nothing is fetched and no ad is shown; it only lets the app's calls run.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize();
}
