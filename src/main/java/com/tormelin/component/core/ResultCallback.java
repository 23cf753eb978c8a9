/*
 * Single-method callback that delivers one String result.
 */
package com.tormelin.component.core;

public interface ResultCallback {
    void onResult(String val);
}
