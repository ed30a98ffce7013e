/*
 * Wraps a main-looper Handler whose messages reach the callback only through a weak reference,
 * while this wrapper holds the callback strongly. Posting, sending and removing all go straight to
 * the inner handler. A message that arrives after the callback has been collected is dropped, but
 * posted Runnables still run, because Handler runs them without going through handleMessage.
 */
package com.melvilia.zuan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用回调的Handler, 页面销毁后不会因为延时消息而泄漏
 */
public class WeakHandler {
    private final Handler handler;
    // 回调由本对象强引用, 消息队列里的Handler只弱引用它
    private final Handler.Callback callback;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        handler = new ExecHandler(new WeakReference<>(callback));
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the callback has been collected, so the message is silently
            // ignored.
            Handler.Callback cb = callback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
