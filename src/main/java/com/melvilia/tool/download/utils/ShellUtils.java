/*
 * Reports root access by finding the first su binary in a fixed list of paths and running it with
 * a short script.
 */
package com.melvilia.tool.download.utils;

import java.io.DataOutputStream;
import java.io.File;

public class ShellUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    /**
     * 手机上有su, 并且能以root执行命令
     */
    public static boolean checkRootPermission() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                // Returns on the first path that exists, so later paths are never tried even when
                // this one fails.
                return execAsRoot(path);
            }
        }
        return false;
    }

    private static boolean execAsRoot(String su) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(su);
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("echo root\n");
            os.writeBytes("exit\n");
            os.flush();
            // Success means su exited with 0 after the echo and exit lines; waitFor blocks until
            // then, and the finally block destroys the process.
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }
}
