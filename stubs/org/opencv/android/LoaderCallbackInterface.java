/*
 * Replacement for the Android glue of OpenCV (org.opencv.android): the Android AAR's natives cannot
 * load on the JVM, so this hands the work on to the desktop OpenCV of org.openpnp:opencv.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
