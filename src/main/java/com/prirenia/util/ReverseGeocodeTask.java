package com.prirenia.util;

import android.os.AsyncTask;

import com.prirenia.beans.MyLocation;

/** 经纬度查地址，结果以 1001 发给 LocationResolver 的 handler。 */
class ReverseGeocodeTask extends AsyncTask<MyLocation, Void, String> {
	final LocationResolver resolver;

	ReverseGeocodeTask(LocationResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	protected String doInBackground(MyLocation... locations) {
		return resolver.fetchAddress(locations[0].getLatitude(), locations[0].getLongitude());
	}

	@Override
	protected void onPostExecute(String address) {
		resolver.handler.obtainMessage(1001, address).sendToTarget();
	}
}
