/*
 * Client for a points service: adds points, fetches a page of point records and requests the wall
 * user. The request JSON is built once in the constructor, and its "k" and "id1" entries form the
 * URL path of the first two calls. addPoint and getPointList wait for their task's result before
 * returning. requestWallAppUser returns at once and reports through the given handler.
 */
package com.prirenia.view;

import android.content.Context;
import android.os.Handler;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.api.RestApiPostTask;
import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallAppUserPointList;
import com.prirenia.startmanager.WallUser;
import com.prirenia.util.Logger;
import com.prirenia.util.information.RequestBuilder;

import org.json.JSONObject;

public class PointManager {

	public static final int REQUEST_INTEGRAL_SUCCESS = 0;

	public static final int REQUEST_INTEGRAL_FAILED = 1;


	public static String point;

	private String tempInfo;

	WallAppUserPointList mWallAppUserPoint = null;

	public PointManager(Context context) {
		tempInfo = RequestBuilder.buildRequestJson(context, "",
				8, 1);
	}

	boolean isOK = false;

	/**
	 * The URL is the point-add base + k + "/" + id1 + "/" + point; for k "abc", id1 "7" and point
	 * 10 the path ends in "abc/7/10". Any exception, including a missing key or an interrupted
	 * wait, returns false.
	 */
	public boolean addPoint(int point) {
		try {
			RestApiPostTask restApiTask = new PointAddTask(this, "POST");
			JSONObject jsonObject = new JSONObject(tempInfo);
			Logger.log("point:"+point);
			// Waits for the answer, so the result is this request's own
			RestApiResult result = (RestApiResult) restApiTask.execute(tempInfo, new ApiUrlProvider(false)
					.getPointAddUrl() + jsonObject.getString("k") + "/"
					+ jsonObject.getString("id1") + "/"+point).get();
			isOK = result.getError() == null;
			
		} catch (Exception e) {
			isOK = false;
			return isOK;
		}
		return isOK;
	}

	/**
	 * An error result leaves mWallAppUserPoint unchanged, so the list from an earlier successful
	 * call is returned; an exception resets it to null.
	 */
	public WallAppUserPointList getPointList(int pageIndex) {
		try {

			RestApiTask<WallAppUserPointList> restApiTask = new PointsRecordTask(
					this, WallAppUserPointList.class, "GET");
			JSONObject jsonObject = new JSONObject(tempInfo);
			// Waits for the answer rather than a fixed second
			RestApiResult<WallAppUserPointList> result = restApiTask.execute(
					tempInfo,
					new ApiUrlProvider(false).getPointListUrl()
							+ jsonObject.getString("k") + "/"
							+ jsonObject.getString("id1") + "/" + pageIndex).get();
			if (result.getError() == null) {
				mWallAppUserPoint = result.getValue();
			}

		} catch (Exception e) {
			Logger.log("获取失败");
			mWallAppUserPoint = null;
		}

		return mWallAppUserPoint;
	}

	public void requestWallAppUser(Context context, final Handler handler) {
		try {
			String requestInfo = RequestBuilder.buildRequestJson(context, "",
					8, 1);
			RestApiTask<WallUser> restApiTask = new WallUserCallback(this,
					WallUser.class, "GET", handler);
			JSONObject jsonObject = new JSONObject(requestInfo);
			restApiTask.execute(
					requestInfo,
					new ApiUrlProvider(false).getWallUserUrl()
							+ jsonObject.getString("k") + "/"
							+ jsonObject.getString("id1"));
		} catch (Exception e) {
			// A failure while building or starting the request sends what 1, the value of
			// REQUEST_INTEGRAL_FAILED.
			handler.sendEmptyMessage(1);
		}
	}
}
