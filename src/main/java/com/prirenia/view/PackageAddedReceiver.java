/*
 * Forwards each package added or removed broadcast to the adapter's handler, which rebinds the
 * rows so each button's install check runs again.
 */
package com.prirenia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class  PackageAddedReceiver extends BroadcastReceiver{
	final AdListAdapter  adapter;
	PackageAddedReceiver(AdListAdapter adapter){
		this.adapter=adapter;
	}
	public void onReceive(Context context, Intent intent) {
		intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED);
		// Any package change posts message 30 after two seconds
		adapter.handler.sendEmptyMessageDelayed(30, 2000);
	
	}

}
