/*
 * Receives either the loaded data or a failure message.
 */
package com.tormelin.reader.viewmodel;

/**
 * Result of a view model's load handed back to the screen that asked for it.
 */
public interface DataCallback<T> {
    void onData(T data);

    void onFailed(String message);
}
