/*
 * Main-thread Handler that turns start, success and finish messages into calls on a settable
 * ResultCallback. An action can therefore report progress from any thread by sending these message
 * codes.
 */
package com.tormelin.commonlib.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class NdActionHandler extends Handler {

    /**
     * The default methods do nothing, so a subclass overrides only what it needs.
     */
    public static class ResultCallback {
        public void onStart() {
        }

        public void onSuccess(Object object) {

        }

        public void onFinish() {

        }
    }

    public final static int MSG_SUCCESS = 3100;

    public final static int MSG_START = MSG_SUCCESS + 1;

    public final static int MSG_FINISH = MSG_START + 1;

    public final static int MSG_FAILED = MSG_FINISH + 1;

    public NdActionHandler() {
        super(Looper.getMainLooper());
    }

    private ResultCallback callback;


    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped when no callback is set. Any other what, MSG_FAILED included, goes
        // to Handler's default handling.
        switch (msg.what) {
            case MSG_SUCCESS:
                if (callback != null) {
                    callback.onSuccess(msg.obj);
                }
                break;

            case MSG_START:
                if (callback != null) {
                    callback.onStart();
                }
                break;

            case MSG_FINISH:
                if (callback != null) {
                    callback.onFinish();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
