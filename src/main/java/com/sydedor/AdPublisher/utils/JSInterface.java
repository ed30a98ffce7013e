package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.sydedor.AdPublisher.database.AdCacheManager;

public class JSInterface{
	private Context appContext;
	private Handler handler;
	
	public JSInterface(Context context) {
		this.appContext = context.getApplicationContext();
	}
	
	@JavascriptInterface
	public int isPackageInstalled(String pkgName){
		int result = 0;
		
		boolean isInstalled = PackageUtils2.isPackageInstalled(appContext.getPackageManager(), pkgName);
		if(isInstalled){
			if(AdCacheManager.getInstance(appContext).isAdCached(pkgName)){
				result = 2;// installed by me
			}
			else {
				result = 1;// installed by others
			}
		}

		return result;
	}
	
	@JavascriptInterface
	public boolean needTaskPermission(){ 
		return PackageUtils2.hasNoUsageStats(appContext);
	}
	
	@JavascriptInterface
	public void onBackKeyPressed(){
		if(handler != null){
			handler.sendEmptyMessage(1);
		}
	}
	
	@JavascriptInterface
	public void onCloseBanner(){
		if(handler != null){
			handler.sendEmptyMessage(3);
		}
	}
	
	@JavascriptInterface
	public void openPackage(String packageName){
		PackageUtils2.launchApp(appContext, packageName);
	}
	
	@JavascriptInterface
	public void openTaskPermissionSetting(){
		Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		appContext.startActivity(intent);
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	@JavascriptInterface
	public void signInFromWeb(String currencyName, float receiveAmount, float totalAmount, String orderID){
		Intent intent = new Intent();
		intent.setAction("com.sydedor.AdPublish.ActivityAdsApp");
		intent.setPackage(appContext.getPackageName());
		intent.putExtra("currency_name", currencyName);
		intent.putExtra("receive_amount", receiveAmount);
		intent.putExtra("total_amount", totalAmount);
		intent.putExtra("server_orderid", orderID);
		appContext.sendBroadcast(intent);
	}
	
	@JavascriptInterface
	public void toastMsg(String msg) {
		if(handler != null){
			handler.sendMessage(handler.obtainMessage(2, msg));
		}
	}
}
