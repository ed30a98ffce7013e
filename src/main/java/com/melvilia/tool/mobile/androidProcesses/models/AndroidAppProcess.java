/*
 * Reads one process's command line and OOM score from /proc. The constructor throws for processes
 * that don't look like app processes, so building one doubles as a filter.
 */
package com.melvilia.tool.mobile.androidProcesses.models;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * /proc/[pid] 中的一个应用进程
 */
public class AndroidAppProcess {

    public final int pid;
    public final String name;
    /** oom_score_adj 为0, 即前台进程 */
    public final boolean foreground;

    public AndroidAppProcess(int pid) throws IOException {
        this.pid = pid;
        // cmdline separates arguments with NUL bytes. Turning them into spaces gives a
        // multi-argument command an inner space, so it fails the check below.
        String cmdline = read("/proc/" + pid + "/cmdline").replace('\0', ' ').trim();
        // Path-like names and names with spaces are rejected by throwing, which the caller treats
        // as a skip.
        if (cmdline.isEmpty() || cmdline.contains("/") || cmdline.contains(" ")) {
            throw new IOException("not an app process: " + pid);
        }
        name = cmdline;
        foreground = "0".equals(read("/proc/" + pid + "/oom_score_adj").trim());
    }

    /**
     * 进程名去掉 ":子进程" 后的包名
     */
    public String getPackageName() {
        // e.g. "com.example.app:remote" gives "com.example.app"; a name without a colon comes back
        // whole.
        return name.split(":")[0];
    }

    /**
     * Joins all lines with no separators. The finally closes the reader even when reading throws.
     */
    private static String read(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
