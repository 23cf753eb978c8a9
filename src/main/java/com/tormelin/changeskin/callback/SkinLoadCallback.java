/*
 * Declares success, error and finish events for skin loading; EMPTY is one shared EmptyCallback
 * whose three methods do nothing, usable wherever a callback must be passed but no reaction is
 * needed.
 */
package com.tormelin.changeskin.callback;

/**
 * 皮肤加载状态回调
 */
public interface SkinLoadCallback {

    EmptyCallback EMPTY = new EmptyCallback();

    void onSuccess();

    void onError(Exception e);

    void onFinish();

    class EmptyCallback implements SkinLoadCallback {

        @Override
        public void onSuccess() {
            // no op
        }

        @Override
        public void onError(Exception e) {
            // no op
        }

        @Override
        public void onFinish() {
            // no op
        }
    }
}
