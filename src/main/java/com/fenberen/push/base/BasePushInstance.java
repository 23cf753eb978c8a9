/*
 * Contract for a push provider: its type code and app-start hook.
 */
package com.fenberen.push.base;

public interface BasePushInstance {

    int PUSH_TYPE_UMENG = 1;
    int PUSH_TYPE_FIREBASE = 2;

    int getPushType();

    void umengPushOnAppStart();
}
