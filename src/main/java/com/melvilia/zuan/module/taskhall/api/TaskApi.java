/*
 * Builds a form body for each task-hall request and posts it to a URL that HttpUrl resolves from a
 * numeric key, passing the raw reply to the caller's callback. Two transports are used:
 * Request.post with a RequestCallback<String>, and ToolHttp.dopost with an IHttpRequest. The
 * home-tab and task-list calls therefore come as one overload per transport. Calls that send
 * "auth" read it from the UserInfo singleton at the moment of the call.
 */
package com.melvilia.zuan.module.taskhall.api;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.Request;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

public class TaskApi {
  
  /**
   * Sends an empty body and passes the reply to the callback unchanged.
   */
  public static void requestBanner(RequestCallback<String> callback) {
    ArrayMap<String, String> body = new ArrayMap<>();
    Request.post(body, HttpUrl.getInstance().getUrl(1097), callback);
  }

  /**
   * Returns without sending anything when no user is logged in, so in that case the callback is
   * never called.
   */
  public static void requestNoviceRedBackets(RequestCallback<String> callback) {
    if (!UserInfo.getInstance().isLogin())
      return;
    ArrayMap<String, String> body = new ArrayMap<>();
    body.put("auth", UserInfo.getInstance().getAuth());
    Request.post(body, HttpUrl.getInstance().getUrl(1101), callback);
  }

  public static void reqHomeTabList(RequestCallback<String> callback) {
    ArrayMap<String, String> body = new ArrayMap<>();
    Request.post(body, HttpUrl.getInstance().getUrl(1104), callback);
  }

  /**
   * Hits the same endpoint with the same empty body as the overload above, but goes through
   * ToolHttp, so the reply arrives on an IHttpRequest.
   */
  public static void reqHomeTabList(IHttpRequest callback) {
    ArrayMap<String, String> body = new ArrayMap<>();
    ToolHttp.dopost(body, HttpUrl.getInstance().getUrl(1104),callback);
  }
  
  /**
   * Integers become strings by concatenation, so page 2 with pageSize 20 sends pagenum "2" and
   * pagesize "20"; categorys is passed through as given.
   */
  public static void reqTaskList(int page, int pageSize, String categorys, IHttpRequest iHttpRequest) {
    ArrayMap<String, String> body = new ArrayMap<>();
    body.put("auth", UserInfo.getInstance().getAuth());
    body.put("pagenum", page + "");
    body.put("pagesize", pageSize + "");
    body.put("categorys", categorys);

    // The logged body includes the auth value.
    Log.i("json","reqTaskList = "+body.toString());
    ToolHttp.dopost(body, HttpUrl.getInstance().getUrl(1106), iHttpRequest);
  }
  
  public static void reqTaskList(int page, int pageSize, String categorys, RequestCallback<String> callback) {
    ArrayMap<String, String> body = new ArrayMap<>();
    body.put("auth", UserInfo.getInstance().getAuth());
    body.put("pagenum", page + "");
    body.put("pagesize", pageSize + "");
    body.put("categorys", categorys);

    Log.i("json","reqTaskList = "+body.toString());

    Request.post(body, HttpUrl.getInstance().getUrl(1106), callback);
  }
  
  public static void reqAdList(RequestCallback<String> callback) {
    ArrayMap<String, String> body = new ArrayMap<>();

    Request.post(body, HttpUrl.getInstance().getUrl(1107), callback);
  }
  
  /**
   * Unlike reqTaskList, this sends no pagesize, only the page number and the category.
   */
  public static void reqDyAdList(int currentPage, String category, RequestCallback<String> callback) {
    ArrayMap<String, String> body = new ArrayMap<>();
    body.put("auth", UserInfo.getInstance().getAuth());
    body.put("pagenum", currentPage + "");  
    body.put("categorys", category);  
    Request.post(body, HttpUrl.getInstance().getUrl(1112), callback);
  }

  public static void reqFilterPackageNamesByChannel(Context activity, RequestCallback<String> callback){
    ArrayMap<String, String> body = new ArrayMap<>();
    // Reads the channel value from the app's manifest meta-data under the key UMENG_CHANNEL, using
    // the given Context.
    body.put("channel", CommonUtils.getAppMetaData(activity, "UMENG_CHANNEL"));
    Request.post(body, HttpUrl.getInstance().getUrl(1113), callback);
  }
}
