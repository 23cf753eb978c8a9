/*
 * Receives the registration ID on success, or a failure type and a description on error.
 */
package com.tormelin.message;

public interface ResultCallback {
    void onSuccess(String regId);
    void onError(String failedType, String desc);
}
