/*
 * Runs a one-second ticker on a background thread and delivers each tick to a callback on the main
 * thread through a Handler. startCount creates a fresh executor running a loop guarded by the
 * volatile isStop flag, and shutdown sets that flag and shuts the executor down, so the loop ends
 * after its current sleep. Each tick passes 1, so callers count elapsed seconds themselves.
 */
package com.melvilia.zuan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 时间计时辅助类
 */
public class TimeCountHelper {
    private ExecutorService singleThreadExecutor;
    private Runnable runnable;
    /**
     * Starts as true so isShutdown reports a stopped timer before startCount runs; volatile so the
     * worker thread sees the write made in shutdown.
     */
    private volatile boolean isStop = true;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls
     * startCount.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 开启计时器
     * @param isPostImmediately --- 是否立即回调
     */
    public void startCount(final boolean isPostImmediately, final OnTimerCallback onTimerCallback) {
        try {
            // A new single-thread executor is made on each call, and the loop it runs continues
            // until isStop turns true.
            singleThreadExecutor = Executors.newSingleThreadExecutor();
            isStop = false;
            runnable = new Runnable() {
                @Override
                public void run() {
                    while (!isStop) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // isStop is checked again after the sleep so that a shutdown during the
                        // sleep posts no further tick; a tick already posted can still run.
                        if (onTimerCallback != null && !isStop) {
                           handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onTimerCallback.onTimerCallback(1);
                                }
                            });
                        }
                    }
                }
            };

            // With isPostImmediately, one extra tick is posted at once, so the first callback
            // comes at about 0 s and the next about 1 s later.
            if (isPostImmediately && onTimerCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimerCallback.onTimerCallback(1);
                    }
                });
            }
            singleThreadExecutor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁计时器
     */
    public void shutdown() {
        try {
            if (singleThreadExecutor != null) {
                isStop = true;
                // shutdown() does not interrupt the sleeping loop; the loop finishes its sleep,
                // sees isStop and exits.
                singleThreadExecutor.shutdown();
                singleThreadExecutor = null;
                runnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShutdown() {
        return isStop;
    }

    public interface OnTimerCallback {
        /**
         * 计时开始后每秒的回调
         * @param time --- 时间间隔
         */
        void onTimerCallback(int time);
    }
}
