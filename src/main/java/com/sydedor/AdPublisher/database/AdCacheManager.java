package com.sydedor.AdPublisher.database;

import android.content.Context;
import android.text.TextUtils;

import com.sydedor.AdPublisher.service.AdsService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AdCacheManager {
	private static AdCacheManager instance;
	private Context appContext;
	private boolean dirty;
	private HashMap cachedKeys = new HashMap();
	private ArrayList<AdTask> adItems = new ArrayList<AdTask>();
	
	private AdCacheManager(Context context){
		dirty = false;
		appContext = context.getApplicationContext();
	}
	
	public static AdCacheManager getInstance(Context context){
		if(instance == null){
			instance = new AdCacheManager(context);
		}
		return instance;
	}
	 
	private void reloadFromStore(){
		ArrayList<AdTask> result = TaskStore.getInstance(appContext).getTaskList();
		synchronized (adItems) {
			adItems.clear();
			for (AdTask adTask : result) {
				adItems.add(adTask);
			}
		}
		
		synchronized (cachedKeys) {
			cachedKeys.clear();
			ArrayList<String> installed = TaskStore.getInstance(appContext).getInstalledPackages();
			for (String pkgName : installed) {
				cachedKeys.put(pkgName, pkgName);
			}
		}
	}
	
	private void persistAd(AdTask adTask){
		 TaskStore.getInstance(appContext).recordInstallStatus(adTask.getAdAppId(), adTask.getPackageName(), 0);
		 markDirty();
	}
	
	private void refreshIfNeeded(){
		boolean needRefresh = false;
		int cnt;
		synchronized (cachedKeys) {
			cnt = cachedKeys.size();
			if(cnt == 0){
				needRefresh = true;
			}
		}
		
		synchronized (adItems) {
			cnt = adItems.size();
			if(cnt == 0){
				needRefresh = true;
			}
		}
		
		if(needRefresh || dirty){
			reloadFromStore();
		}
		dirty = false;
	}
	
	private void removeIfExpired(AdTask adTask){
		// adTask invalid
		if(adTask == null){
			return;
		}
		
		int totalPeriod = adTask.getTotalPeriod() - adTask.getCommittedPeriod();
		if(totalPeriod > 10){
			releaseAd(adTask);
		}
	}
	
	private void markDirty(){
		dirty = true;
	}
	
	private void releaseAd(AdTask adTask){
		// adTask invalid
		if(adTask == null){
			return;
		}
		TaskStore.getInstance(appContext).updatePeriod(adTask);
		adTask.commitPeriod();
	}
	
	private AdTask parseAd(String body){
		try {
			AdTask adTask = new AdTask();
			if(adTask.parseTask(body, "")){
				AdTask tmp = findByPackage(adTask.getTaskId());
				if(null != tmp){
					TaskStore.getInstance(appContext).updateTaskInfo(adTask);
					persistAd(adTask);
					markDirty();
				}
				else
				{
					saveAd(adTask);
				}
				return adTask;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public int getAdCount() {
		refreshIfNeeded();
		return adItems.size();
	}
	
	public void clearExpired(long currentTimesstamp){
		if(currentTimesstamp == 0){
			return;
		}
	
		refreshIfNeeded();
		for (AdTask adTask : adItems) {
			boolean isExpired = (currentTimesstamp * 1000L > adTask.getActiveDate() * 1000L + 24*3600*1000L*adTask.getEffectiveDays());
			if(isExpired){
				deleteAd(adTask.getTaskId());
			}
		}
		
		TaskStore.getInstance(appContext).deleteFailedInstalls();
		markDirty();
	}
	
	public void deleteAd(String adAppId){
		if(0 != TaskStore.getInstance(appContext).deleteTaskInfo(adAppId)){
			markDirty();
		}
	}
	
	public AdTask findAd(String taskId, String extra, int period){
		if(null == taskId){
			return null;
		}
		AdTask result = null;
		refreshIfNeeded();
		if(cachedKeys.containsKey(taskId)){
			for (AdTask task : adItems) {
				if(task.addPeriod(taskId, extra, period)){
					result = task;
					break;
				}
			}
		}
		
		removeIfExpired(result);

		return result;
	}
	
	public void updateStatus(String taskId, boolean success){
		if(TextUtils.isEmpty(taskId)){
			return ;
		}
		refreshIfNeeded();
		TaskStore.getInstance(appContext).updateInstallStatus(taskId, success);
		markDirty();
	}
	
	public boolean saveAd(AdTask adTask){
		 long result = TaskStore.getInstance(appContext).insertTaskInfo(adTask);
		 persistAd(adTask);
		 markDirty();
		 return (result != -1);
	}
	
	public boolean reportFeedback(AdTask adTask, boolean isCompleted){
		if(adTask == null){
			return false;
		}
		boolean completed = adTask.isCompleted(isCompleted);
		if(completed){
			// Report completion to the ads service
			AdsService.callAdsServiceFeedBack(appContext, adTask.getTaskId());
		}
		return completed;
	}
	
	public AdTask parseAdJson(String body){
		if(body == null){
			return null;
		}
		JSONArray jsonArray;
		AdTask adTask = null;
		try {
			jsonArray = new JSONArray(body);
			for (int i = 0; i < jsonArray.length(); i++) {
				String jsonString = jsonArray.getString(i);
				AdTask adTmp = parseAd(jsonString);
				if(adTask == null && adTmp != null){
					adTask= adTmp;
				}
			}
		} catch (JSONException e) {
			adTask = parseAd(body);
		}
		return adTask;
	}
	
	public boolean isAdCached(String tag){
		if(TextUtils.isEmpty(tag)){
			return false;
		}
		refreshIfNeeded();
		boolean result = false;
		if(cachedKeys.containsKey(tag)){
			result = true;
		}
		return result;
	}
	
	public AdTask findByPackage(String tag){
		refreshIfNeeded();
		for (AdTask adTask : adItems) {
			if(adTask.getTaskId().equals(tag)){
				return adTask;
			}
		}
		return null;
	}

	public AdTask findByTag(String tag){
		refreshIfNeeded();
		for (AdTask adTask : adItems) {
			if(adTask.getPackageName().equals(tag)){
				return adTask;
			}
		}
		return null;
	}
	
	public boolean isKeyCached(String extra){
		refreshIfNeeded();
		boolean result = false;
		if(cachedKeys.containsKey(extra)){
			result = true;
		}
		return result;
	}
}
