/*
 * Turns the device's latest Wi-Fi scan into a location by posting the access points as JSON to a
 * Google location service and reading latitude and longitude from the reply. LocationResolver
 * passes an instance to its background task when no location provider is enabled and Wi-Fi is
 * connected. Any failure is printed, and a MyLocation whose coordinates were never set is
 * returned.
 */
package com.prirenia.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.prirenia.beans.MyLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 谷歌WIFI定位
 * 
 */
public class GoogleWifiLocator implements LocationSource {

	/**
	 * Obtained once in the constructor and used only to read scan results.
	 */
	private WifiManager wifiManager;
	private Context context;

	public GoogleWifiLocator(Context context) {
		// get a handle to the Wi-Fi
		this.context = context;
		wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public MyLocation getLocation() {

		String url = "http://www.google.com/loc/json";
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		MyLocation location = new MyLocation();
		try {
			JSONObject holder = new JSONObject();
			// tell Google API version
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("address_language", "zh_CN");
			holder.put("request_address", true);

			JSONArray wifiArray = new JSONArray();
			// Obtain WiFi connection information
			List<ScanResult> wifiList = scanWifiNetworks();

			// Add WiFi access point info to JSON
			for (int i = 0; i < wifiList.size(); i++) {
				JSONObject item = new JSONObject();
				item.put("mac_address", wifiList.get(i).BSSID);
				item.put("ssid", wifiList.get(i).SSID);
				item.put("signal_strength", wifiList.get(i).level);
				wifiArray.put(item);
			}

			holder.put("wifi_towers", wifiArray);
			// Add data to POST
			StringEntity send = new StringEntity(holder.toString());
			post.setEntity(send);
			// issue the POST request
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			// read the response
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			String result = null;

			while ((result = buffReader.readLine()) != null) {
				strBuff.append(result);
			}
			// Coordinates are read as strings from the nested location object; a reply without
			// that object throws and lands in the catch.
			JSONObject googleResp = new JSONObject(strBuff.toString());
			JSONObject result1 = new JSONObject(
					googleResp.getString("location"));
			String latitude = result1.getString("latitude");
			String longitude = result1.getString("longitude");
			location.setLongitude(longitude);
			location.setLatitude(latitude);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Aborting in finally releases the connection whether the request succeeded or failed.
			post.abort();
		}
		return location;
	}

	/**
	 * scan wifi networks
	 */
	public List<ScanResult> scanWifiNetworks() {

		// Returns the results of the most recent scan the system holds; it does not start a new
		// scan.
		return wifiManager.getScanResults();
	}

}
