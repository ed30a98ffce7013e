/*
 * Turns onResponse and onError calls into messages and routes them to onTaskSucceeded or
 * onTaskFailed. When built on a thread with a Looper, messages pass through MessageHandler and
 * reach the subclass on that thread; otherwise they are dispatched at once on the calling thread.
 */
package com.drabevia.sdk.mdsdk;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class HandlerCallbackBase implements ResponseHandler {
    private Handler handler;

    public HandlerCallbackBase() {
        super();
        // Which thread delivers results is fixed here, once, at construction.
        if(Looper.myLooper() != null) {
            this.handler = new MessageHandler(this);
        }
    }

    private Message obtainMessage(int what, Object obj) {
        Message message;
        if(this.handler != null) {
            message = this.handler.obtainMessage(what, obj);
        }
        else {
            message = new Message();
            message.what = what;
            message.obj = obj;
        }

        return message;
    }

    private void sendMessage(Message msg) {
        if(this.handler != null) {
            this.handler.sendMessage(msg);
        }
        else {
            this.dispatchMessage(msg);
        }
    }

    public abstract void onTaskFailed();

    protected final void dispatchMessage(Message message) {
        // what 0 carries the response in slot 1 of the Object array; what 1 carries a code in slot
        // 0 and the exception in slot 1, and neither is passed to onTaskFailed. Other codes are
        // ignored.
        switch (message.what) {
            case 0: {
                this.onTaskSucceeded(((AdResponse)(((Object[])message.obj))[1]));
                break;
            }

            case 1: {
                int error = ((Integer)(((Object[])message.obj))[0]).intValue();
                this.onTaskFailed();
                break;
            }
        }
    }

    public abstract void onTaskSucceeded(AdResponse response);

    @Override
    public final void onError(Exception ex) {
        int sdkInt = Build.VERSION.SDK_INT;
        this.sendMessage(this.obtainMessage(1, new Object[]{ 0, ex}));
    }

    @Override
    public final void onResponse(AdResponse response) {
        int sdkInt = Build.VERSION.SDK_INT;
        this.sendMessage(this.obtainMessage(0, new Object[]{null, response}));
    }
}
