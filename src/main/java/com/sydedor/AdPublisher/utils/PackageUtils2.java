package com.sydedor.AdPublisher.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.sydedor.AdPublisher.service.AdsService;

import java.util.List;

public class PackageUtils2 {
	private static final String TAG = "g";
	
	public static ComponentName getForegroundActivity(Context context, ComponentName defaultActivity){
		if(context == null){
			return null;
		}
		int API_VERSION = android.os.Build.VERSION.SDK_INT;
		ComponentName currActivityComponent = null;
		if(API_VERSION >= 21){
			currActivityComponent = findTopActivity(context, defaultActivity);
		}
		else {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(10);
			if(!taskInfo.isEmpty() && taskInfo.size() > 0){
				currActivityComponent = taskInfo.get(0).topActivity;
			}
		}
		
		return currActivityComponent;
	}
	
	public static PackageInfo getPackageInfoOrNull(PackageManager packageManager, String pkgName){
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return packageInfo;
	}
	
	public static boolean hasNoUsageStats(Context context){
		int API_VERSION = android.os.Build.VERSION.SDK_INT ;
		if(API_VERSION < 21){
			return false;
		}
		
		boolean hasSettingsActivity = hasSettingsActivity(context, Settings.ACTION_USAGE_ACCESS_SETTINGS);
		if(!hasSettingsActivity){
			return false;
		}
		
		boolean hasNoUsageStats = false;
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
		long time = System.currentTimeMillis();
		List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 86400, time);
		if(stats != null){
			hasNoUsageStats = (stats.size() == 0);
		}
		else{
			hasNoUsageStats = true;
		}
		return hasNoUsageStats;
	}
	
	public static boolean launchApp(Context ctx, String pkgName){
		Intent openIntent = new Intent("android.intent.action.MAIN", null);
		openIntent.addCategory("android.intent.category.LAUNCHER");  
		openIntent.setPackage(pkgName);
		List<ResolveInfo> rList = ctx.getPackageManager().queryIntentActivities(openIntent, 0);
		ResolveInfo rInfo = rList.isEmpty() ? null : rList.get(0);
	    if(rInfo!=null){
	    	String pkgName_ = rInfo.activityInfo.packageName;  
	    	String className = rInfo.activityInfo.name;  
	    	Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(pkgName_ ,className);
			intent.setComponent(cn);
			ctx.startActivity(intent);
			boolean needUsageAccess = PackageUtils2.needsUsageAccess(ctx);
			if(needUsageAccess){
				AdsService.callServiceSetCurrPkg(ctx, pkgName, true);
			}
			return true;
	    }
	    else 
	    {
	    	return false;
	    }  
	}
	
	public static ComponentName findTopActivity(Context context, ComponentName defaultActivity){
		boolean needUsageAccess = needsUsageAccess(context);
		if(needUsageAccess){
			if(defaultActivity == null){
				return null;
			}

			boolean isInstalled = isPackageInstalled(context.getPackageManager(), defaultActivity.getPackageName());
			if(!isInstalled){
				return null;
			}
			return defaultActivity;
		}
		
		ComponentName componentName = defaultActivity;
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
		long time = System.currentTimeMillis();
		UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 1000 * 30, time);
		UsageEvents.Event currentEvent = null;
		UsageEvents.Event lastEvent = null;
		while (usageEvents.hasNextEvent()) {
			currentEvent = new UsageEvents.Event();
			if (usageEvents.getNextEvent(currentEvent)) {
	            if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
	            		|| currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND ) {
	            	lastEvent = currentEvent;
	            }
	        }
		}
		
		if(lastEvent != null){
			String pkgName = lastEvent.getPackageName();
			String className = lastEvent.getClassName();
			componentName = new ComponentName(pkgName, className);
		}
		
		return componentName;
	}
	
	public static boolean needsUsageAccess(Context context)
	{
		int API_VERSION = android.os.Build.VERSION.SDK_INT ;
		if(API_VERSION < 21){
			return false;
		}
		
		boolean hasSettingsActivity = hasSettingsActivity(context, Settings.ACTION_USAGE_ACCESS_SETTINGS);
		boolean needsUsageAccess = !hasSettingsActivity;
		return needsUsageAccess;
	}
	
	public static boolean hasSettingsActivity(Context context, String settingsAction){
		Intent intent = new Intent(settingsAction);
		List<ResolveInfo> rList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean hasIntent = rList.size() > 0;
		return hasIntent;
	}
	
	public static boolean isPackageInstalled(PackageManager packageManager, String pkgName){
		return getPackageInfoOrNull(packageManager, pkgName) != null;
	}
	
	public static int getInstalledAppCount(Context context){
		int count = 0;
		List<PackageInfo> pkgInfos = context.getPackageManager().getInstalledPackages(0);
		if(pkgInfos != null){
			count = pkgInfos.size();
		}
		return count;
	}

	public static Intent getLaunchIntent(PackageManager pm, String pkgName){
		if(TextUtils.isEmpty(pkgName) || pm == null){
			return null;
		}
		Intent openIntent = new Intent("android.intent.action.MAIN", null);
		openIntent.addCategory("android.intent.category.LAUNCHER");  
		openIntent.setPackage(pkgName);
		List<ResolveInfo> rList = pm.queryIntentActivities(openIntent, 0);
		ResolveInfo rInfo = rList.isEmpty() ? null : rList.get(0);
	    if(rInfo!=null){  
	    	String pkgName_ = rInfo.activityInfo.packageName;  
	    	String className = rInfo.activityInfo.name;  
	    	Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(pkgName_ ,className);
			intent.setComponent(cn);
			return intent;
	    }
	    return null;  
	}

	public static String getAppLabel(PackageManager pm, String pkgName){
		if(TextUtils.isEmpty(pkgName) || pm == null){
			return "";
		}
		String name = "";
		Intent openIntent = new Intent("android.intent.action.MAIN", null);
		openIntent.addCategory("android.intent.category.LAUNCHER");  
		openIntent.setPackage(pkgName);
		List<ResolveInfo> rList = pm.queryIntentActivities(openIntent, 0);
		ResolveInfo rInfo = rList.isEmpty() ? null : rList.get(0);
	    if(rInfo!=null){
			name = String.valueOf(rInfo.loadLabel(pm));
			return name;
	    }
	    return name;  
	}
}
