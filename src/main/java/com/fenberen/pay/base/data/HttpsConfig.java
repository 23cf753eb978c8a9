/*
 * Prepares a pay server connection by setting a 30 second read timeout and turning caches off.
 */
package com.fenberen.pay.base.data;

import java.net.HttpURLConnection;

/**
 * Settings applied to a pay server connection before it connects.
 */
public class HttpsConfig {

    /**
     * Must be called before the connection connects; 30000 ms is the read timeout only, and no
     * connect timeout is set here.
     */
    public static void config(String url, HttpURLConnection connection) {
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
    }
}
