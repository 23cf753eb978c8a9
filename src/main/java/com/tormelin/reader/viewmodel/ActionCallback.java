/*
 * Reports whether an action succeeded, or why it failed.
 */
package com.tormelin.reader.viewmodel;

public interface ActionCallback {
    void onSuccess();

    void onFailed(String errorMsg);
}
