/*
 * Base64-encodes bytes as one line; NO_WRAP adds no line breaks.
 */
package com.tormelin.zone.codec;

import android.util.Base64;

/**
 * Base64 text of form field bytes (UrlFormEncoder).
 */
public class BytesEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
