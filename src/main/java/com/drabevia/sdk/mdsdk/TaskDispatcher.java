/*
 * Shared cached thread pool: it adds threads as tasks pile up and reuses idle ones.
 */
package com.drabevia.sdk.mdsdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的后台线程池（请求、上报、下载）。
 */
public final class TaskDispatcher {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The Future from submit is dropped, so an exception thrown by the task stays inside it and is
     * never reported; execute lets the exception reach the thread instead.
     */
    public static void submit(Runnable task) {
        executor.submit(task);
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
