/*
 * Replacement for the Android glue of OpenCV (org.opencv.android): the Android AAR's natives cannot
 * load on the JVM, so this hands the work on to the desktop OpenCV of org.openpnp:opencv.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

/** No OpenCV manager exists here: a status other than SUCCESS is only logged. */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        Log.e("OpenCV", "OpenCV not loaded, status " + status);
    }
}
