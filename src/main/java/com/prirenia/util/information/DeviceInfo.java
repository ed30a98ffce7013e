/*
 * Lazily creates one DeviceInfo and, on that first call only, records the device's MAC address in
 * static fields. When LocationSource.isConnected reports false, the address is read from the eth0
 * entry under /sys. Otherwise the address and the SSID come from the Wi-Fi manager's current
 * connection info. Later calls return the same instance without refreshing, and getMacAddress
 * returns null if neither source set a value.
 */
package com.prirenia.util.information;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prirenia.util.network.LocationSource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
	private static DeviceInfo instance;
	private static String macAddress;
	private static String ssid;
	
	private DeviceInfo() {
	}
	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			// Assigned before loadNetworkInfo runs because the Wi-Fi branch writes through
			// instance.
			instance = new DeviceInfo();
			loadNetworkInfo(context);
		}
		return instance;
	}
	public String getMacAddress() {
		return macAddress;
	}
	
	private static String readFile(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
		    String readData = String.valueOf(buf, 0, numRead);
		    fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
	
	@SuppressLint("DefaultLocale")
	private static String loadNetworkInfo(Context context) {
		if(!LocationSource.isConnected(context)){
			try {
				macAddress = readFile("/sys/class/net/eth0/address").trim();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInf = wifiMan.getConnectionInfo();
	         
	        instance.macAddress = wifiInf.getMacAddress();
	        instance.ssid = wifiInf.getSSID();
		}
        return "";
	}
}
