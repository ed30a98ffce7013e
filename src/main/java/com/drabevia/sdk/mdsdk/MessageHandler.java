/*
 * Handler on the constructing thread's Looper that hands each message to its owner's
 * dispatchMessage.
 */
package com.drabevia.sdk.mdsdk;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    private HandlerCallbackBase owner;

    MessageHandler(HandlerCallbackBase owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.owner.dispatchMessage(msg);
    }
}
