/*
 * Provides one shared, stateless button listener that dismisses the dialog it belongs to, reused
 * through INSTANCE rather than created per dialog.
 */
package com.example.ayurnew.activities;

import android.content.DialogInterface;

public final class Ca_DismissListener implements DialogInterface.OnClickListener {
    public static final Ca_DismissListener INSTANCE = new Ca_DismissListener();

    private Ca_DismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
