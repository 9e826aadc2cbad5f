/*
 * Handles GameActivity's zoom messages: message 0 zooms in one step and message 1 zooms out one
 * step. While the button is still held, each message reposts itself after 50 ms, giving a
 * repeating zoom that stops at the first message after release.
 */
package com.alrofen.sniperrifle;

import android.os.Handler;
import android.os.Message;

final class ZoomRepeatCallback implements Handler.Callback {

    private GameActivity activity;

    ZoomRepeatCallback(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {

        // Any other message code returns false, leaving it to the Handler's own handleMessage.
        boolean proceed = true;
        switch (message.what) {
            case 0: {
                if (activity.scopeView != null) {
                    activity.scopeView.zoomIn();
                }
                if (activity.longPressing) {
                    // One 0.1 step every 50 ms is two scale units per second, so going from 1.0 to
                    // 8 takes 70 steps, about 3.5 s.
                    activity.handler.sendEmptyMessageDelayed(0, 50);
                }
                break;
            }
            case 1: {
                if (activity.scopeView != null) {
                    activity.scopeView.zoomOut();
                }
                if (activity.longPressing) {
                    activity.handler.sendEmptyMessageDelayed(1, 50);
                }
                break;
            }
            default: {
                proceed = false;
                break;
            }
        }
        return proceed;
    }
}
