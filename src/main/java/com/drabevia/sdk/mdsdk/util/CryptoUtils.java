/*
 * Returns the MD5 digest of the text's UTF-8 bytes as 32 lowercase hex characters, or "" when any
 * step throws.
 */
package com.drabevia.sdk.mdsdk.util;

import java.security.MessageDigest;

/**
 * MD5 摘要（小写十六进制）。
 */
public final class CryptoUtils {

    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns each signed byte into 0..255, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
