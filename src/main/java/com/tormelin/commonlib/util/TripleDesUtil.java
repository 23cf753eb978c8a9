/*
 * Triple-DES helpers over javax.crypto. encrypt and decrypt build a 24-byte key from a string with
 * getKeyBytes, use the provider's default mode and padding for DESede, and return null on any
 * failure. decryptCbc instead takes raw key bytes and an 8-byte IV, uses CBC with PKCS5 padding,
 * and throws on failure. getIv and toHex help build its IV and print results.
 */
package com.tormelin.commonlib.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesUtil {
    private static final String EMPTY_KEY = "";
    private static final String ALGORITHM = "DESede";
    private static byte[] DEFAULT_IV = {(byte) 0x01, (byte) 0x23, (byte) 0x45, (byte) 0x67,
            (byte) 0x3A, (byte) 0x45, (byte) 0x41, (byte) 0x7C
    };

    public static byte[] encrypt(byte[] plainText, String key) {
        try {
            // A null key is replaced before getKeyBytes, so getBytes is never called on null;
            // decrypt must use the same key string that encrypt used.
            SecretKey secretKey = new SecretKeySpec(getKeyBytes(TextUtils.isEmpty(key) ? EMPTY_KEY : key), ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(plainText);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decrypt(byte[] encryptedText, String key) {
        try {
            SecretKey secretKey = new SecretKeySpec(getKeyBytes(TextUtils.isEmpty(key) ? EMPTY_KEY : key), ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encryptedText);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies at most 24 UTF-8 bytes and leaves the rest zero: key abc fills bytes 0 to 2, and a
     * 30-byte key loses its last 6 bytes.
     */
    public static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[24];
        byte[] temporaryKey = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length > temporaryKey.length) {
            System.arraycopy(temporaryKey, 0, keyBytes, 0, temporaryKey.length);
        } else {
            System.arraycopy(temporaryKey, 0, keyBytes, 0, keyBytes.length);
        }
        return keyBytes;
    }

    public static byte[] decryptCbc(byte[] keyBytes, byte[] outIv, byte[] encodedString) throws Exception {
        // DESedeKeySpec reads the first 24 bytes and rejects shorter arrays.
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);//创建DESede秘钥
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(outIv));
        return cipher.doFinal(encodedString);
    }

    /**
     * Uses the first 8 bytes of the input, or DEFAULT_IV when the input is shorter; that branch
     * returns the static array itself, so callers must not modify the result.
     */
    public static byte[] getIv(byte[] plainText) {
        byte[] outIv = new byte[8];
        if (plainText.length < 8) {
            outIv = DEFAULT_IV;
        } else {
            for (int i = 0; i < 8; i++) {
                outIv[i] = plainText[i];
            }
        }

        return outIv;
    }

    public static String toHex(byte[] barray) {
        String retStr = "";
        // Each byte becomes two zero-padded hex digits, and the whole string is upper-cased, so
        // 0x0A gives 0A.
        for (int i = 0; i < barray.length; ++i) {
            String hex = Integer.toHexString(barray[i] & 0xFF);
            if (hex.length() == 1) {
                retStr += "0" + hex;
            } else {
                retStr += hex;
            }
        }
        return retStr.toUpperCase();
    }
}
