/*
 * Two callbacks with no arguments, so a failure carries no code or message.
 */
package com.fenberen.pay.base;

/**
 * Result of the dynamic key request to the pay server.
 */
public interface IDynamicListener {

    void onSuccess();

    void onFail();
}
