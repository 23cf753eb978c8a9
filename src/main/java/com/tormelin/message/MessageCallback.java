/*
 * Callback that receives each delivered push message as a MessageData object.
 */
package com.tormelin.message;

public interface MessageCallback {
    void onMessage(MessageData data);
}
