/*
 * Collects device, app and screen details into one JSON request string. buildRequestJson gathers
 * the app code, the telephony device ID, the MAC address from DeviceInfo and the ID stored by
 * DeviceUuid. It also adds the OS release and language, brand label, model, activity ID, a network
 * or carrier number, screen size and SDK level. Missing values are replaced with fixed ones, and
 * the result is an empty string if building the JSON throws.
 */
package com.prirenia.util.information;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.prirenia.util.network.LocationSource;
import com.prirenia.util.view.ScreenInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	/**
	 * 获取手机品牌信息
	 */
	private static String getBrandLabel(){
		String brand = android.os.Build.BRAND;
		String text="";
		// Matching is a substring test (Huawei's brand is matched whole, ignoring case). An unmatched
		// brand yields an empty label.
		if(brand.contains("htc")){
			text = "htc";
		}else if(brand.contains("三星") || brand.contains("samsung")){
			text = "三星";
		}else if(brand.contains("中兴") || brand.contains("ZTE")){
			text = "中兴";
		}else if(brand.contains("华为") || brand.equalsIgnoreCase("huawei")){
			text = "华为";
		}else if(brand.contains("联想")|| brand.contains("Lenovo")){
			text = "联想";
		}else if(brand.contains("索尼") || brand.contains("Sony")){
			text = "索尼";
		}
		return text;
	}
	/**
	 * 获取设备ID
	 */
	public static String getDeviceId2(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = null;
		try {
			szImei = tm.getDeviceId();
		} catch (SecurityException e) {
			// Android 10 and later keep the IMEI from ordinary apps
		}
    	// getDeviceId can return null as well as throw, and both cases end with the same all-zeros
    	// string.
    	if(szImei==null){
    		szImei="000000000000000";
    	}
    	return szImei;
	}
	/**
	 * 构建请求数据
	 */
	public static String buildRequestJson(Context context,String activityId,int operateType ,int page) {
		JSONObject json = new JSONObject();
		try {
			json.put("PageIndex",page);//翻页
			json.put("T", operateType);//动作
			json.put("k", AppInfoProvider.getInstance(context).getAppCode());
			json.put("id1",getDeviceId2(context));
			String mac = DeviceInfo.getInstance(context).getMacAddress();
			// Null when DeviceInfo found no address, in which case a shorter zeros string is sent.
			json.put("id2",mac!=null?mac:"000000");
	    	json.put("id3",DeviceUuid.getDeviceUuid());
			json.put("os", 2);
			json.put("osv", getOsRelease());
	        json.put("osl", Locale.getDefault().getLanguage());
	        json.put("mb", getBrandLabel());
	        json.put("mm", getBuildType());
			json.put("r", activityId);//活动码
			json.put("n", getSimCarrierType(context));//运营商，联网方式
			ScreenInfo si = new ScreenInfo(context);
			json.put("sh", si.getHeight());
			json.put("sw", si.getWidth());
			json.put("nh", si.getNavHeight()); 
			json.put("v", getSdkVersion()); 
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		// Reached only when a put throws JSONException, so callers get an empty string rather than
		// null.
		return ""; 
	}

	/** 获取运营商信息和联网方式 */
	private static int getSimCarrierType(Context context){
		// 如果是无线，则一律返回4.
		if(LocationSource.isConnected(context))
			return 4;
		// With no connection reported, the SIM operator code selects 1, 2 or 3 for the listed
		// codes. Any other code gives 4, and 0 is returned only when no TelephonyManager is
		// available.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm==null){
			return 0;
		}
		String operaName = tm.getSimOperator();
		if(operaName.equals("46000") || operaName.equals("46002")){ 
			return 1;
		}else if(operaName.equals("46001")){ 
			return 2;
		}else if(operaName.equals("46003")){ 
			return 3;
		}
		return 4;
	}
	/** 获取mm */
	private static String getBuildType(){
		return android.os.Build.MODEL;
	}
	/** 获取v */
	private static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}
	/** 获取osv */
	private static String getOsRelease(){
		return android.os.Build.VERSION.RELEASE;
	}

}
