/*
 * Connects a blocking LocationSource to the resolver. The lookup runs on a background thread, and
 * the decision runs on the UI thread.
 */
package com.prirenia.util;

import android.os.AsyncTask;

import com.prirenia.beans.MyLocation;

/**
 * 在后台向 WIFI 或基站来源要位置；得到经纬度后做反向地址编码，否则发出空地址（1001）。
 */
class LocationSourcesTask extends AsyncTask<LocationSource, Void, MyLocation> {
	final LocationResolver resolver;

	LocationSourcesTask(LocationResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	protected MyLocation doInBackground(LocationSource... sources) {
		// Only the first source passed to execute is used, so execute needs at least one.
		return sources[0].getLocation();
	}

	@Override
	protected void onPostExecute(MyLocation location) {
		// A half-filled result counts as no position. getLocation must not return null, or this
		// line throws.
		if (location.getLatitude() != null && location.getLongitude() != null) {
			new ReverseGeocodeTask(resolver).execute(location);
		} else {
			resolver.handler.obtainMessage(1001, "").sendToTarget();
		}
	}
}
