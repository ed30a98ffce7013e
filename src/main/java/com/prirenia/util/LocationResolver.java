/*
 * Resolves the device position to a readable address and reports an empty result through the
 * handler when it cannot. locate picks the path: without a network it reports nothing found. With
 * no enabled provider, it passes a Wi-Fi or cell locator to a LocationSourcesTask. With a provider
 * and fine-location permission, it either passes the last known fix to a ReverseGeocodeTask or
 * registers for updates. fetchAddress and parseAddress turn coordinates into a
 * province-city-district string.
 */
package com.prirenia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.prirenia.beans.MyLocation;
import com.prirenia.util.network.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationResolver {

	Context context;

	/**
	 * Built with this resolver and registered in locate only when no last known fix exists.
	 */
	private LocationListener locationListener = new LocationUpdateListener(this);

	Handler handler;

	public LocationResolver(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Returns empty unless status is OK and the province is non-empty; otherwise it joins the
	 * parts, so province P, city C and district D give 中国-P-C-D.
	 */
	private String parseAddress(StringBuilder sb) throws JSONException {
		JSONObject result = new JSONObject(sb.toString());

		if (!result.getString("status").equals("OK"))
			return "";
		result = result.getJSONObject("result");
		result = result.getJSONObject("addressComponent");

		StringBuilder country = new StringBuilder();
		String sheng = result.getString("province");
		country.append("中国");
		String shi = result.getString("city");
		String qu = result.getString("district");
		if (sheng.length() == 0) {
			return "";
		}
		country.append("-");
		country.append(sheng + "-");
		country.append(shi + "-");
		country.append(qu);
		Logger.log("地址：" + country.toString());
		return country.toString();
	}

	/**
	 * Sends message 1001 with an empty string to the handler; locate uses it on each path that
	 * yields no fix.
	 */
	private void notifyNoAddress() {
		Message msg = handler.obtainMessage();
		msg.what = 1001;
		msg.obj = "";
		msg.sendToTarget();
		Logger.log("地址：空");
	}
	
	private boolean hasLocationPermission() {
		int res = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
		return res == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 请求网络，反向地址编码
	 */
	public String fetchAddress(String latitude, String longitude) {
		// Stays empty on any failure, since every exception is caught and printed.
		String address = "";
		URL url;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			url = new URL(
					// 使用百度做反查
					"http://api.map.baidu.com/geocoder?output=json&location="
							+ latitude + "," + longitude
							+ "&key=YOUR_BAIDU_MAP_KEY");
			conn = (HttpURLConnection) url.openConnection();
			// Only connecting is limited to three seconds; no read timeout is set here.
			conn.setConnectTimeout(3000);
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));

			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = reader.read()) != -1) {
				sb.append((char) c);
			}
			address = parseAddress(sb);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (conn != null)
				conn.disconnect();
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}

		return address;
	}

	/**
	 * 获取位置
	 */
	public void locate() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			notifyNoAddress();
			return;
		}
		LocationManager myLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 条件对象，用来存储条件
		Criteria myCriteria = new Criteria();
		// getBestProvider with true considers only enabled providers and returns null when none
		// match these coarse, low-power criteria.
		myCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		myCriteria.setAltitudeRequired(false);
		myCriteria.setBearingRequired(false);
		myCriteria.setCostAllowed(true);
		myCriteria.setPowerRequirement(Criteria.POWER_LOW);
		// 获取满足条件最优的位置提供者
		String myBestProvider = myLocationManager.getBestProvider(myCriteria,
				true);
		// The Wi-Fi locator is chosen only when Wi-Fi is connected; otherwise cell towers are
		// tried.
		if (myBestProvider == null) {
			if (NetworkUtils.isWifiConnected(context)) {
				// 查谷歌WIFI
				new LocationSourcesTask(this)
						.execute(new GoogleWifiLocator(context));
			} else {
				// 查基站
				new LocationSourcesTask(this)
						.execute(new CellTowerLocator(context));
			}
		} else {
			// Only fine-location permission is checked, and only on this branch.
			if (hasLocationPermission()) {
				// 获得最后的地址
				Location myLocation = myLocationManager
						.getLastKnownLocation(myBestProvider);
				if (myLocation != null) {
					// 查反向编码
					MyLocation loc = new MyLocation();
					loc.setLongitude("" + myLocation.getLongitude());
					loc.setLatitude("" + myLocation.getLatitude());
					new ReverseGeocodeTask(this).execute(loc);
				} else {
					// 查下一次
					// 注册监听
					myLocationManager.requestLocationUpdates(myBestProvider, 0,
							0, locationListener);
					// Reported right away, although updates were just requested, so the caller
					// hears of no address before any fix arrives.
					notifyNoAddress();
				}
			} else {
				// 没获取到权限
				notifyNoAddress();
			}
		}
	}

}
