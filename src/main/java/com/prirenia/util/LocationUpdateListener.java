/*
 * One-shot location listener. The first update it receives unregisters it from LocationManager and
 * starts reverse geocoding of that fix.
 */
package com.prirenia.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.prirenia.beans.MyLocation;

/** 等到下一次定位：收到一次位置后注销自己并查地址。 */
class LocationUpdateListener implements LocationListener {
	final LocationResolver resolver;

	LocationUpdateListener(LocationResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public void onLocationChanged(Location location) {
		LocationManager lm = (LocationManager) resolver.context.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Removing updates first keeps later fixes from starting more geocoding tasks.
		lm.removeUpdates(this);
		MyLocation loc = new MyLocation();
		// Concatenation gives the Double.toString form, for example 31.5 becomes "31.5".
		loc.setLatitude("" + location.getLatitude());
		loc.setLongitude("" + location.getLongitude());
		new ReverseGeocodeTask(resolver).execute(loc);
	}

	/**
	 * Status and provider changes are ignored. If no fix ever arrives, the listener stays
	 * registered.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
