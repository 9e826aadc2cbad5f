/*
 * Dialog button listener that finishes the main activity; MainActivity attaches it only to the
 * confirm button of its exit dialog.
 */
package com.alrofen.sniperrifle;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.finish();
    }
}
