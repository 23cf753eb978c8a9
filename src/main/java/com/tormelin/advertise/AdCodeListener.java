/*
 * Reports a single int result code; the two constants name its known values.
 */
package com.tormelin.advertise;

public interface AdCodeListener {

    int CODE_CLOSE=1;//关闭广播
    int CODE_CLICK=2;//点击事件

    void onResult(int code);
}
