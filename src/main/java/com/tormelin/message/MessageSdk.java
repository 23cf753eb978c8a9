/*
 * Push providers a channel can report as its type, where NONE means no provider.
 */
package com.tormelin.message;

public enum MessageSdk {

    NONE,
    UMENG,
    FIREBASE

}
