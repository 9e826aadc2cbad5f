/*
 * Receives each camera preview frame, converts it into the activity's shared ARGB buffer according
 * to the current mode, and passes the buffer to the scope view for redrawing.
 */
package com.alrofen.sniperrifle;

import android.hardware.Camera;

final class PreviewFrameListener implements Camera.PreviewCallback {

    private GameActivity activity;

    PreviewFrameListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {

        // Mode 1 is the color mode; all others render grayscale
        if (activity.mode == 1) {
            // Width and height come from previewSize as set in surfaceCreated, which matches both
            // the frame bytes and the buffer length.
            CameraUtils.nv21ToArgb(
                    data,
                    activity.previewBuffer,
                    activity.previewSize.width,
                    activity.previewSize.height
            );
        } else {
            // Only the luma plane at the start of the frame is read, so modes 0, 2 and 3 all show
            // a gray frame.
            CameraUtils.grayToArgb(
                    data,
                    activity.previewBuffer,
                    activity.previewSize.width,
                    activity.previewSize.height
            );
        }

        // The same buffer is reused for every frame; ScopeView copies it into its own bitmap.
        activity.scopeView.updateScope(activity.previewBuffer);
    }
}
