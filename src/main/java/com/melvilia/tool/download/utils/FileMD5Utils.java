/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8192-byte chunks, so a large file
 * is never held in memory whole, and returns the digest as lowercase hex.
 */
package com.melvilia.tool.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMD5Utils {

    /**
     * 文件的MD5, 32位小写十六进制; 读取失败返回null
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) return null;
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff removes sign extension, so byte -1 prints as "ff"; the 16 digest bytes
                // give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close errors are swallowed so they cannot replace the value already being returned.
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }
}
