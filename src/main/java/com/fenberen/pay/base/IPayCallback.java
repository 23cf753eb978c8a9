/*
 * Only failed carries an error code and a message; success and cancel carry nothing.
 */
package com.fenberen.pay.base;

/**
 * Result of one payment: exactly one of success, cancel or failed is called.
 */
public interface IPayCallback {

    void success();

    void cancel();

    void failed(int code, String msg);
}
