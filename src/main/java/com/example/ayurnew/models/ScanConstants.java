package com.example.ayurnew.models;

/**
 * Request codes must differ from others the same Activity uses so onActivityResult can tell
 * results apart.
 */
public class ScanConstants {
    public static final int PICKFILE_REQUEST_CODE = 1;  // The request code used to launch the file picker




}
