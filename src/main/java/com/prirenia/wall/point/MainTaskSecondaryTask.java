/*
 * Builds the wall-user URL from k and id1 in MainActivity.phoneInfo off the UI thread, then starts
 * WallUserTask with it on the UI thread.
 */
package com.prirenia.wall.point;

import android.os.AsyncTask;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.beans.WallAppUser;

import org.json.JSONObject;

/** 刷新积分余额（WallUserTask，结果 1007）。 */
class MainTaskSecondaryTask extends AsyncTask<Void, Void, String> {
	final MainTaskListener listener;

	MainTaskSecondaryTask(MainTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONObject info = new JSONObject(MainActivity.phoneInfo);
			return new ApiUrlProvider(false).getWallUserUrl() + info.getString("k") + "/" + info.getString("id1");
		} catch (Exception e) {
			// Null means phoneInfo could not produce the URL; onPostExecute then starts no request
			// and posts nothing.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String url) {
		if (url != null) {
			new WallUserTask(listener.activity, WallAppUser.class, "GET").execute("", url);
		}
	}
}
