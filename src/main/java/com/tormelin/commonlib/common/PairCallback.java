/*
 * Package-private callback interface with a start notification and a finish notification.
 */
package com.tormelin.commonlib.common;

interface PairCallback {
    void onStart();
    void onFinish();
}
