/*
 * Replacement for the Android glue of OpenCV (org.opencv.android): the Android AAR's natives cannot
 * load on the JVM, so this hands the work on to the desktop OpenCV of org.openpnp:opencv.
 */
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {
    /** Loads the desktop natives; answers whether that worked. */
    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
