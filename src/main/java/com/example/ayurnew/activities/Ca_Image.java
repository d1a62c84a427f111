package com.example.ayurnew.activities;

import android.content.DialogInterface;

/**
 * Stateless listener that only dismisses, so one shared instance suffices.
 */
public final class Ca_Image implements DialogInterface.OnClickListener {
    public static final Ca_Image INSTANCE = new Ca_Image();

    private Ca_Image() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
