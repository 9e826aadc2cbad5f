/*
 * Shows the outcome of a camera autofocus request as a short toast. The message text comes from
 * string resources on the activity that owns the camera.
 */
package com.alrofen.sniperrifle;

import android.hardware.Camera;
import android.widget.Toast;

final class AutoFocusListener implements Camera.AutoFocusCallback {

    private GameActivity activity;

    AutoFocusListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // A camera that has already been released (field set to null) counts as a failure, even
        // when focusing succeeded.
        if (success && activity.camera != null) {
            Toast.makeText(activity, activity.getString(R.string.lock_done), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.lock_err), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
