/*
 * Shared static values; productId is copied from ServerConfig when this class is first loaded and
 * can be changed afterwards without affecting ServerConfig.
 */
package com.tormelin.commonlib.common;

/**
 * Constants shared by the binary protocol readers and the config store.
 */
public class CommonConstants {
    /**
     * Charset of the strings in the binary (NdData) protocol.
     */
    public static final String CHARSET = "UTF-8";

    public static int productId = ServerConfig.productId;
}
