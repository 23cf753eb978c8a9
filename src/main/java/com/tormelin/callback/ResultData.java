/*
 * Plain holder of a code, a message and a string payload, delivered to ResultListener.onSuccess.
 */
package com.tormelin.callback;

public class ResultData {
    public int code;
    public String message;
    public String data;
}
