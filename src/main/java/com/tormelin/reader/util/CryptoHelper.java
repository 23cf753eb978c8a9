/*
 * Stateless singleton: it encodes the text as UTF-8, encrypts it with TripleDesUtil under the key,
 * and returns the bytes as hex.
 */
package com.tormelin.reader.util;

import com.tormelin.commonlib.util.TripleDesUtil;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts a password for the account actions: 3DES with the given key, as upper-case hex.
 */
public class CryptoHelper {
    private static final CryptoHelper INSTANCE = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    public String encrypt(String key, String text) {
        byte[] data = TripleDesUtil.encrypt(text.getBytes(StandardCharsets.UTF_8), key);
        // A null from the encryption becomes an empty string, so the result is never null.
        return data == null ? "" : TripleDesUtil.toHex(data);
    }
}
