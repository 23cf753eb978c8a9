/*
 * Builds RSA public keys from a hex modulus, encrypts bytes with PKCS#1 v1.5 padding, and hands
 * out the encoded form of one fixed key, which is built once and then cached.
 */
package com.tormelin.commonlib.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA of the pay key: the public key is given as a hex modulus (exponent 65537), the results are
 * Base64 text.
 */
public class KeyCodec {

    private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);

    /**
     * Filled on the first getPublicKey call; encrypt builds its own key on every call and never
     * reads this field.
     */
    private static PublicKey sPublicKey;

    public static String encode(byte[] data) {
        return Base64Codec.encode(data);
    }

    public static byte[] getPublicKey() throws Exception {
        if (sPublicKey == null) {
            sPublicKey = toPublicKey(com.fenberen.pay.base.PayConstants.RSA_PUBLIC_KEY);
        }
        return sPublicKey.getEncoded();
    }

    public static byte[] encrypt(byte[] data, String hexModulus) throws Exception {
        // With PKCS#1 v1.5 padding the input can be at most the modulus size minus 11 bytes, for
        // example 245 bytes for a 2048-bit modulus; longer input makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(hexModulus));
        return cipher.doFinal(data);
    }

    private static PublicKey toPublicKey(String hexModulus) throws Exception {
        // The modulus is parsed as base-16 text, and any non-hex character throws
        // NumberFormatException.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(hexModulus, 16), PUBLIC_EXPONENT);
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }
}
