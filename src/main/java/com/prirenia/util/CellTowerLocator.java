/*
 * Finds the device position from the serving GSM cell. It posts the cell id, area code, and
 * country and network codes as JSON to a Google location endpoint, then reads back latitude and
 * longitude. The network I/O blocks, so it must run off the main thread, as LocationSourcesTask
 * does. Any failure is logged and returns the location with longitude null (and usually latitude
 * too), which LocationSourcesTask treats as no position.
 */
package com.prirenia.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.prirenia.beans.MyLocation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 谷歌基站定位：当前 GSM 基站的 cell_id、location_area_code 与运营商码。
 */
public class CellTowerLocator implements LocationSource {
	private Context context;

	public CellTowerLocator(Context context) {
		this.context = context;
	}

	/** 总是返回 MyLocation；失败时经纬度为空。 */
	@Override
	public MyLocation getLocation() {
		MyLocation location = new MyLocation();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// On a CDMA network this cast throws, and the exception is caught and logged like any
			// other failure.
			GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
			String operator = tm.getNetworkOperator();
			// The operator string is the 3-digit country code followed by the network code. For
			// example, "31026" gives country 310 and network 26. Fewer than five characters means
			// there is no usable operator.
			if (cell == null || operator == null || operator.length() < 5) {
				return location;
			}
			JSONObject tower = new JSONObject();
			tower.put("cell_id", cell.getCid());
			tower.put("location_area_code", cell.getLac());
			tower.put("mobile_country_code", Integer.parseInt(operator.substring(0, 3)));
			tower.put("mobile_network_code", Integer.parseInt(operator.substring(3)));
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);
			holder.put("cell_towers", new JSONArray().put(tower));

			HttpURLConnection conn = (HttpURLConnection) new URL("http://www.google.com/loc/json").openConnection();
			try {
				conn.setConnectTimeout(3000);
				// Requesting output makes the request a POST carrying the JSON body.
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(holder.toString().getBytes("UTF-8"));
				} finally {
					os.close();
				}
				InputStream in = conn.getInputStream();
				String text;
				try {
					// The \A delimiter makes Scanner return the whole stream as one token. An
					// empty reply throws and is caught below.
					text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				} finally {
					in.close();
				}
				// Expects an object with a "location" member. getString turns numeric coordinates
				// into text.
				JSONObject result = new JSONObject(text).getJSONObject("location");
				location.setLatitude(result.getString("latitude"));
				location.setLongitude(result.getString("longitude"));
			} finally {
				// Disconnect runs even when writing, reading or parsing throws.
				conn.disconnect();
			}
		} catch (Exception e) {
			Logger.error("基站定位失败：" + e);
		}
		return location;
	}
}
