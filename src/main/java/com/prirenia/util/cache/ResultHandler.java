package com.prirenia.util.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 在主线程把下载结果交给各任务的回调。 */
class ResultHandler extends Handler {
	final ImageLoader2 owner;

	ResultHandler(ImageLoader2 owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		LoadTask task = (LoadTask) msg.obj;
		if (task.callback != null) {
			task.callback.onLoaded(task.url, task.bitmap);
		}
	}
}
