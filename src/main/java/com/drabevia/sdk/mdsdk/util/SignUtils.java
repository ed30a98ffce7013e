/*
 * Encrypts the message's UTF-8 bytes with AES/ECB/PKCS5Padding, keyed by the UTF-8 bytes of
 * ResourceStrings.signKey, then Base64-encodes the ciphertext; any failure yields "".
 */
package com.drabevia.sdk.mdsdk.util;

import android.util.Base64;

import com.drabevia.sdk.mdsdk.ResourceStrings;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：用 16 位的 signKey 做 AES 加密，再 Base64。
 */
public final class SignUtils {

    public static String sign(String message) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES accepts only 16, 24 or 32 byte keys; any other key length makes init throw, and
            // sign then returns an empty string.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ResourceStrings.signKey.getBytes("UTF-8"), "AES"));
            // NO_WRAP keeps the Base64 signature on one line with no line breaks.
            return Base64.encodeToString(cipher.doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
