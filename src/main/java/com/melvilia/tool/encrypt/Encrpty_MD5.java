/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters, or "" if
 * anything in the try throws, such as a null input.
 */
package com.melvilia.tool.encrypt;

import java.security.MessageDigest;

public class Encrpty_MD5 {

    /**
     * UTF-8文本的MD5, 32位小写十六进制
     */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so -1 prints "ff", and %02x pads 10
                // to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
