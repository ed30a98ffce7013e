package com.melvilia.tool.download.utils;

import java.io.DataOutputStream;

public class ShellUtils {

    /**
     * 能否以root执行命令
     */
    public static boolean checkRootPermission() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("echo root\n");
            os.writeBytes("exit\n");
            os.flush();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }
}
