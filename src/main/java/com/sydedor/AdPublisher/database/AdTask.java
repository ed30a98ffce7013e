/*
 * Holds one advertising task parsed from JSON, together with the time the user has spent on it.
 * parseTask fills the task fields and a map of TaskDetail steps, then optionally restores recorded
 * time. addPeriod adds time to the total and to the matching step, isCompleted judges progress
 * against TotalTime or TotalTimeEx, and commitPeriod snapshots the totals. toJson and periodToJson
 * write the two JSON texts that parseTask reads back, so a task can round-trip through TaskStore.
 */
package com.sydedor.AdPublisher.database;

import android.text.TextUtils;
import android.util.Base64;

import com.sydedor.AdPublisher.VerifierSigner;
import com.sydedor.AdPublisher.utils.DeviceUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTask {
	private static final String TAG = "d";
	
	private String requestTaskId;
	private String taskId;
	private String adAppId;
	private String adAppName;
	private String packageName;
	private int taskType;
	private long activeDate;
	private long requestDate;
	private int effectiveDays;
	private String downloadUrl;
	private int totalTime;
	private int totalTimeEx;
	private int delayTime;
	private String tip;
	private int totalPeriod;
    private int committedPeriod;

	/**
	 * Maps each step's verifier string to its TaskDetail. A later step with the same verifier
	 * replaces an earlier one, and steps with an empty verifier are never stored.
	 */
	private HashMap details = new HashMap();
	
	public String getRequestTaskId() {
		return this.requestTaskId;
	}
	
	/**
	 * Builds "key=value&" pairs for the app, task, user, device and request ids, a millisecond
	 * timestamp, a fixed sdk_version of 16, a signature, the Base64 period JSON and ext. It then
	 * passes the whole string through DeviceUtils.encodeText and adds the "info=" prefix.
	 */
	public String buildRequestParams(String appId, String userId, String udid, String key, String ext) {
		String requestParams = "";
		
		String timestamp = String.valueOf(System.currentTimeMillis());
		
		requestParams += "app_id=" + appId + "&";
		requestParams += "task_id=" + this.taskId + "&";
		requestParams += "user_id=" + userId + "&";
		requestParams += "udid=" + udid + "&";
		requestParams += "request_task_id=" + this.requestTaskId + "&";
		requestParams += "timestamp=" + timestamp + "&";
		requestParams += "sdk_version=16&";
		
		// The signed text joins appId, taskId, requestTaskId, key, timestamp, udid and userId in
		// that order with no separators; the same timestamp string is both sent and signed.
		String verifier = VerifierSigner.sign(appId + this.taskId + this.requestTaskId + key + timestamp + udid + userId);
		
		requestParams += "verifier=" + verifier + "&";
		
		JSONObject json = this.periodToJson();
		// When periodToJson fails it returns null, and an empty string is encoded in its place.
		String jsonText = json != null ? json.toString() : "";
		requestParams += "period=" + Base64.encodeToString(jsonText.getBytes(), Base64.NO_WRAP) + "&";
		
		requestParams += "ext=" + ext;
		
		requestParams = DeviceUtils.encodeText(requestParams);
		
		requestParams = "info=" + requestParams;

		return requestParams;
	}
	
	public void addTotalPeriod(int time) {
		this.totalPeriod += time;
	}
	
	/**
	 * Returns false only for malformed JSON. A null jsonText leaves every field as it was and
	 * still returns true; missing keys become "" or 0.
	 */
	public boolean parseTask(String jsonText, String jsonPeriodText) {
		try {
			if (jsonText != null) {
				JSONObject jsonObj = new JSONObject(jsonText);
				this.requestTaskId = jsonObj.optString("TaskRequestID");
				this.taskId = jsonObj.optString("TaskID");
				this.adAppId = jsonObj.optString("AdAppID");
				this.adAppName = jsonObj.optString("AdAppName");
				this.packageName = jsonObj.optString("PackageName");
				this.taskType = jsonObj.optInt("TaskType");
				this.activeDate = jsonObj.optLong("ActiveDate");
				this.requestDate = jsonObj.optLong("RequestDate");
				this.effectiveDays = jsonObj.optInt("EffectiveDays");
				this.downloadUrl = jsonObj.optString("DownloadUrl");
				this.totalTime = jsonObj.optInt("TotalTime");
				this.totalTimeEx = jsonObj.optInt("TotalTimeEx");
				this.delayTime = jsonObj.optInt("DelayTime");
				this.tip = jsonObj.optString("Tip");
				
				// Clearing first makes a reparse replace the step set instead of merging into it.
				this.details.clear();
				
				JSONArray jsonArray = jsonObj.optJSONArray("Detail");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						TaskDetail detail = new TaskDetail();
						// Each element is turned back into text for TaskDetail, which swallows its
						// own parse errors, so a malformed element yields an empty verifier and is
						// skipped below.
						String text = jsonArray.get(i).toString();
						detail.parseJson(text);
						if (!TextUtils.isEmpty(detail.getVerifier())) {
							this.details.put(detail.getVerifier(), detail);
						}
					}
				}
			}
			
			// The period data is only applied when task info was given
			if (jsonText != null && !TextUtils.isEmpty(jsonPeriodText)) {
				// Step time is matched to steps by verifier, so this must run after the steps have
				// been parsed above.
				JSONObject jsonObj = new JSONObject(jsonPeriodText);
				
				this.totalPeriod = jsonObj.optInt("TotalPeriod");
				
				JSONArray jsonArray = jsonObj.optJSONArray("DetailPeriod");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					// Period entries whose verifier has no stored step are ignored. Restored time
					// overwrites doneTime and is also marked as committed.
					TaskDetail detail = (TaskDetail)this.details.get(jsonObj.opt("Verifier"));
					if (detail != null) {
						detail.setDoneTime(jsonObj.optInt("PeriodTime"));
						detail.setCommittedTime(detail.getDoneTime());
					}
				}
			}
		} catch (JSONException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false and records nothing when the package differs. Otherwise the time always goes
	 * to the total, and also to the one step whose verifier equals the argument, if any. Example:
	 * a total of 30 with addPeriod(pkg, "v1", 10) becomes 40, and v1's doneTime grows by 10.
	 */
	public boolean addPeriod(String packageName, String verifier, int time) {
		if (!this.packageName.equals(packageName))
			return false;
		
		this.addTotalPeriod(time);
		
		if (this.details.size() == 0)
			return true;
		
		Collection collection = this.details.values();
		Iterator iterator = collection.iterator();
		
		while (iterator.hasNext()) {
			TaskDetail detail = (TaskDetail)iterator.next();
			if (detail.getVerifier() != null && detail.getVerifier().equals(verifier)) {
				detail.addDoneTime(time);
			}
		}
		
		return true;
	}
	
	/**
	 * For a reward, only the total counts, and it must strictly exceed TotalTimeEx. Otherwise
	 * every must-do step must first reach its stay time. The task is then complete if the total
	 * strictly exceeds TotalTime or, failing that, if every step has reached its stay time. With
	 * no steps, the total alone decides.
	 */
	public boolean isCompleted(boolean forReward) {
		if (forReward) {
			return (this.totalPeriod > this.totalTimeEx);
		} else {
			Collection collection = this.details.values();
			
			if (collection.size() > 0) {
				Iterator iterator = collection.iterator();
				boolean completed = true;
				
				while (iterator.hasNext()) {
					TaskDetail detail = (TaskDetail)iterator.next();
					if (detail.isMustDone()) {
						if (!detail.isStayTimeReached()) {
							completed = false;
							break;
						}
					}
				}
				
				if (!completed)
					return false;
			}
			
			// Example: with TotalTime 60, a total of 60 is not enough by time alone, so the
			// per-step stay times decide; a total of 61 completes the task.
			if (this.totalPeriod > this.totalTime) {
				return true;
			} else {
				if (collection.size() == 0)
					return false;
				
				Iterator iterator = collection.iterator();
				boolean completed = true;
				
				while (iterator.hasNext()) {
					TaskDetail detail = (TaskDetail)iterator.next();
					if (!detail.isStayTimeReached()) {
						completed = false;
						break;
					}
				}
				
				return completed;
			}
		}
	}
	
	public String getTaskId() {
		return this.taskId;
	}
	
	public String getAdAppId() {
		return this.adAppId;
	}
	
	public String getAdAppName() {
		return this.adAppName;
	}
	
	public String getPackageName() {
		return this.packageName;
	}
	
	public long getActiveDate() {
		return this.activeDate;
	}
	
	public long getRequestDate() {
		return this.requestDate;
	}
	
	public int getEffectiveDays() {
		return this.effectiveDays;
	}
	
	public String getDownloadUrl() {
		return this.downloadUrl;
	}
	
	public int getDelayTime() {
		return this.delayTime;
	}
	
	public String getTip() {
		return this.tip;
	}
	
	public int getTotalPeriod() {
		return this.totalPeriod;
	}
	
	public int getCommittedPeriod() {
        return this.committedPeriod;
    }
	
	/**
	 * Marks the current total and each step's done time as committed; parseTask sets the same
	 * snapshot when it restores period data.
	 */
	public void commitPeriod() {
        this.committedPeriod = this.totalPeriod;
        
        Collection collection = this.details.values();
        Iterator iterator = collection.iterator();
        
        while (iterator.hasNext()) {
            TaskDetail detail = (TaskDetail)iterator.next();
            detail.setCommittedTime(detail.getDoneTime());
        }
    }
	
	/**
	 * Writes the keys parseTask reads as task info, but no time values, which periodToJson writes
	 * separately. A null result makes TaskStore reject the write.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("TaskRequestID", this.requestTaskId);
			json.put("TaskID", this.taskId);
			json.put("AdAppID", this.adAppId);
			json.put("AdAppName", this.adAppName);
			json.put("PackageName", this.packageName);
			json.put("TaskType", this.taskType);
			json.put("ActiveDate", this.activeDate);
			json.put("RequestDate", this.requestDate);
			json.put("EffectiveDays", this.effectiveDays);
			json.put("DownloadUrl", this.downloadUrl);
			json.put("TotalTime", this.totalTime);
			json.put("TotalTimeEx", this.totalTimeEx);
			json.put("DelayTime", this.delayTime);
			json.put("Tip", this.tip);
			
			JSONArray jsonArray = new JSONArray();
			
			Collection collection = this.details.values();
			
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				TaskDetail detail = (TaskDetail)iterator.next();
				jsonArray.put(detail.toJson());
			}
			
			json.put("Detail", jsonArray);
		} catch (JSONException e) {
			return null;
		}
		
		return json;
	}
	
	/**
	 * Writes the total and each step's doneTime under its verifier, the shape parseTask expects as
	 * period text; PackageName is written but parseTask never reads it.
	 */
	public JSONObject periodToJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("PackageName", this.packageName);
			json.put("TotalPeriod", this.totalPeriod);
			
			JSONArray jsonArray = new JSONArray();
			Collection collection = this.details.values();
			
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				TaskDetail detail = (TaskDetail)iterator.next();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("Verifier", detail.getVerifier());
				jsonObj.put("PeriodTime", detail.getDoneTime());
				
				jsonArray.put(jsonObj);
			}
			
			json.put("DetailPeriod", jsonArray);
			
		} catch (JSONException e) {
			return null;
		}
		
		return json;
	}
}
