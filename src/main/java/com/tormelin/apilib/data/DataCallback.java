/*
 * Reports a pull's outcome: either an error message with a code, or the URL with typed data.
 */
package com.tormelin.apilib.data;

public interface DataCallback<T> {
    void onError(String message, int code);
    void onPulled(String url, T data);
}
