package com.sydedor.AdPublisher.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import java.io.File;

public class DeviceUtils {
	private static final String TAG = "b";
	
	private static String[] emulatorFiles = {
		"/system/lib/libc_malloc_debug_qemu.so", 
		"/sys/qemu_trace",
		"/system/bin/qemu-props"
		};

	public static float spToPx(float sp, Resources resources) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
	}
	
	public static Boolean isEmulator(){
		boolean isEmulator = false;
		for (int i = 0; i < emulatorFiles.length; i++) {
			File fp = new File(emulatorFiles[i]);
			if(fp.exists()){
				isEmulator = true;
				break;
			}
		}
		return isEmulator;
	}
	
	public static String encodeText(String source){
		if(TextUtils.isEmpty(source)){
			return "";
		}
		byte[] bytObject = source.getBytes();
		byte temp = 0;
		byte[] bytTarget = new byte[bytObject.length];
		
		for (int i = 0; i < bytObject.length; i++) {
			temp = (byte)(bytObject[i] << 1);
			temp = (byte)(temp | (byte)((bytObject[i] >> 7) & 1));
			bytTarget[i] = temp;
		}
		String result = Base64.encodeToString(bytTarget, Base64.NO_WRAP);
		if(result.length() > 10){
			String sub = result.substring(4, 5);
			String head = result.substring(0, 4);
			String mid = result.substring(5, 9);
			String tail = result.substring(9, result.length());
			result = head+mid+sub+tail;
		}
		return result;
	}
	
	public static boolean isKeyguardLocked(Context context){
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if(keyguardManager == null){
			return false;
		}
		
		if(keyguardManager.inKeyguardRestrictedInputMode()){
				return true;
		}
		
		return false;
	}
	
	public static String decodeText(String source){
		if(TextUtils.isEmpty(source)){
			return "";
		}
		
		if(source.length() > 10){
			String sub = source.substring(8, 9);
			String head = source.substring(0, 4);
			String mid = source.substring(4, 8);
			String tail = source.substring(9, source.length());
			source = head+sub+mid+tail;
		}
		
		byte[] bytObject = Base64.decode(source, Base64.NO_WRAP);
		byte temp = 0;
		byte[] bytTarget = new byte[bytObject.length];
		
		for (int i = 0; i < bytObject.length; i++) {
			temp = (byte)(bytObject[i] >> 1);
			temp = (byte)((bytObject[i] & 1) == 1 ? (temp | 0x80):(temp & 0x7f));
			bytTarget[i] = temp;
		}
		String result = new String(bytTarget);
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isScreenOff(Context context){
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if(pm != null){
			boolean screenOn = pm.isScreenOn();
			return !screenOn;
		}
		return false;
	}
	
	public static String getImei(Context context){
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId(); 
	}
	
	public static String getDeviceInfo(Context context){
		StringBuilder sBuilder = new StringBuilder();
		
		String imeiInfo = "IMEI: " + getImei(context);
		sBuilder.append(imeiInfo);
		
		String device = " Device: " + android.os.Build.MODEL+", "+android.os.Build.DEVICE+", "+android.os.Build.PRODUCT;
		sBuilder.append(device);
		
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        
        String operatorName = " OperatorName: " + tm.getNetworkOperatorName();
        sBuilder.append(operatorName);
		
        String simNumber = " SimSerial: " + tm.getSimSerialNumber();
        sBuilder.append(simNumber);
        
        String deviceSoftVersion = " SoftwareVersion: " + tm.getDeviceSoftwareVersion();
        sBuilder.append(deviceSoftVersion);
        
        String appCount = " appCount: " + PackageUtils2.getInstalledAppCount(context);
        sBuilder.append(appCount);
        
		return encodeText(sBuilder.toString());
	}
}
