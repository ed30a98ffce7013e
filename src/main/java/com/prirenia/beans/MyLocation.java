/*
 * Mutable latitude and longitude pair held as strings.
 */
package com.prirenia.beans;

/** 经纬度 */
public class MyLocation {
	/**
	 * Null until set. LocationSourcesTask needs both values non-null before it reverse-geocodes.
	 */
	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
