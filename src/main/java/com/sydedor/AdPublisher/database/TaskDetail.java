/*
 * One step of an AdTask: a verifier string that identifies it, the stay time it requires, a
 * must-do flag, and the time done and committed so far. AdTask parses these from JSON, adds time
 * to them and calls isStayTimeReached to judge completion.
 */
package com.sydedor.AdPublisher.database;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetail {
	private String verifier;
	private int stayTime;
	private int mustDone;
	
	private int doneTime;
	private int committedTime;
	
	public String getVerifier() {
		return this.verifier;
	}
	
	public void setDoneTime(int time) {
		this.doneTime = time;
	}
	
	/**
	 * Missing keys become "" or 0. Malformed JSON is ignored and leaves the fields as they were.
	 */
	public void parseJson(String json) {
		if (json == null)
			return ;
		
		try {
			JSONObject jsonObj = new JSONObject(json);
			this.verifier = jsonObj.optString("Verifier");
			this.stayTime = jsonObj.optInt("StayTime");
			this.mustDone = jsonObj.optInt("MustDone");
		} catch (JSONException e) {
		}
	}
	
	public int getDoneTime() {
		return this.doneTime;
	}
	
	public void addDoneTime(int time) {
		this.doneTime += time;
	}
	
	public void setCommittedTime(int time) {
		this.committedTime = time;
	}
	
	/**
	 * A stay time of 0, which is what a missing StayTime key gives, counts as reached at once.
	 */
	public boolean isStayTimeReached() {
		return (this.doneTime >= this.stayTime);
	}
	
	/**
	 * Only the value 1 counts as must-do; any other value, including a missing key, does not.
	 */
	public boolean isMustDone() {
		if (this.mustDone == 1)
			return true;
		
		return false;
	}
	
	/**
	 * Only the parsed definition is written; the time values are stored through
	 * AdTask.periodToJson instead.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("Verifier", this.verifier);
			json.put("StayTime", this.stayTime);
			json.put("MustDone", this.mustDone);
		} catch (JSONException e) {
			return null;
		}
		
		return json;
	}
}
