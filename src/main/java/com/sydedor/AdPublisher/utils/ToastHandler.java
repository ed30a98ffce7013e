package com.sydedor.AdPublisher.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler {
	final AdNotifier owner;

	ToastHandler(AdNotifier notifier) {
		owner = notifier;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			Bundle bundle = msg.getData();
			Toast.makeText(owner.context, bundle.getString("toast_key_msg"), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			break;
		default:
			break;
		}
	}

}
