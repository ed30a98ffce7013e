/*
 * Sends the user's auth token to the sign-in sync endpoint. The server response is only logged,
 * whether the call succeeds or fails, so callers get no feedback.
 */
package com.melvilia.zuan.module.me.signin;

import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;

public class ToolSign {
	/**
	 * @description 签到状态同步 
	 */
	public static void syncSignNotice(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", UserInfo.getInstance().getAuth());
		ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1014),
				new IHttpRequest() {
					@Override
					public void onSucess(String json) 
					{
						LD.i(json);
					}
					@Override
					public void onError(String json) {
						LD.i(json);
					}
				});
	}
}
