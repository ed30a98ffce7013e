/*
 * Wraps one short toast as a Runnable. It must run on a thread with a Looper, such as the main
 * thread.
 */
package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.widget.Toast;

class ToastTask implements Runnable {
	private final AdNotifier owner;
	private final Context context;
	private final String msg;

	ToastTask(AdNotifier owner, Context context, String msg) {
		this.owner = owner;
		this.context = context;
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
