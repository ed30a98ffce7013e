package com.sydedor.AdPublisher.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;

public class AdNotifier {
	private static AdNotifier instance;
	Context context;
	
	private AdNotifier(Context ctx){
		handler = new ToastHandler(this);
		context = ctx.getApplicationContext();
	}
	
	public static AdNotifier getInstance(Context ctx){
		if(instance == null){
			instance = new AdNotifier(ctx);
		}
		return instance;
	}
	
	public void dismiss(String taskId){
		
	}
	
	public void showInstalledNotification(String pkgName){
		PackageInfo pkgInfo = PackageUtils2.getPackageInfoOrNull(context.getPackageManager(), pkgName);
		if(pkgInfo == null){
			return;
		}
		Intent appIntent = PackageUtils2.getLaunchIntent(context.getPackageManager(), pkgInfo.packageName);
		if(appIntent == null){
			return;
		}
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = PackageUtils2.getAppLabel(context.getPackageManager(), pkgInfo.packageName);
		Notification notify3 = new Notification.Builder(context).setTicker(title)
				.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setContentText("安装成功").setContentIntent(pIntent).build();
		notify3.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(null, Integer.parseInt(String.valueOf(1)), notify3);
	}

	private final int MSG_TOAST = 1;
	private final int MSG_OTHER = 2;
	private final int MSG_SHOW = 1;
	private final String TOAST_KEY = "toast_key_msg";
	private Handler handler;
	
	public void showToast(String msg){
		if(TextUtils.isEmpty(msg)){
			return;
		}
		
		handler.post(new ToastTask(this, context, msg));
	}
}
