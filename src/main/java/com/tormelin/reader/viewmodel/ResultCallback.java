/*
 * Returns an untyped result object, or a failure message, to callers.
 */
package com.tormelin.reader.viewmodel;

public interface ResultCallback {
    void onData(Object data);

    void onFailed(String errorMsg);
}
