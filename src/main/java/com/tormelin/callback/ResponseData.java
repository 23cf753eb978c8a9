package com.tormelin.callback;

/**
 * What ResultHandler.onSuccess delivers.
 */
public class ResponseData {
}
