/*
 * Declares loading of URL data into typed results through a Parser. Blocking forms return the
 * value; pulling forms report through a DataCallback and return a Future for the queued work. It
 * also covers caching under a store directory and file downloads that report success as a boolean.
 */
package com.tormelin.apilib.data;

import com.tormelin.apilib.parser.Parser;

import java.util.concurrent.Future;

public interface DataLoader {
    void destroy();
    void saveCache(byte[] encodedCache, String storeDir);
    String getDataPath(String storeDir);
    <T> T getCacheData(String storeDir, Parser<T> parser);

    <T> T getData(String storeDir, String url, Parser<T> parser);
    <T> T getData4Post(String url, String postBody, byte[] lastGetData, int errorCode, Parser<T> parser);

    <T> Future<?> pullData(String url, DataCallback callback, Parser<T> parser);
    <T> Future<?> pullData(String url, DataCallback callback, String storeDir, boolean useCache, Parser<T> parser);
    <T> Future<?> pullData4Post(String url, String postBody, DataCallback<T> callback, byte[] lastGetData, Parser<T> parser);

    boolean getDownloadFile(String url, String path, boolean overwrite, int timeout);
    boolean getDownloadFile(String url, String path, int timeout);
}
