/*
 * Sends HTTP requests through one lazily built OkHttp client and returns the body as a string,
 * which is empty on any failure. A non-success response is retried, up to three attempts in all;
 * callers such as AsyncHttpPost turn the string into JSON and use getErrorResult to build a
 * substitute object when that fails.
 */
package com.melvilia.tool.httpasync;

import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.log.LD;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OkRequest {
	public  static String error_service="服务器忙,请稍候再试...";///服务器异常返回
	public  static  String error_http  ="网络异常,请稍候再试...";
	private static OkHttpClient okhttpClient = null;
	
	public enum HTTP_TYPE {
		HTTP_POST, HTTP_GET
	};
	/**
	 * 获取单例,自定义okhttpclient
	 * @return
	 */
	public static synchronized OkHttpClient getOkHttpClient(){
		// Created once under the class lock, so every request shares the same client and timeouts.
		if(okhttpClient==null){
			okhttpClient = new OkHttpClient();
			         okhttpClient .setConnectTimeout(15, TimeUnit.SECONDS);
			         okhttpClient .setWriteTimeout(10, TimeUnit.SECONDS);
			         okhttpClient .setReadTimeout(45, TimeUnit.SECONDS);
		}
		return okhttpClient;
			
		}
	
	/**
	 * okhttp请求接口
	 * @param url    请求路由
	 * @param mapRequestData  map 参数
	 * @param type httppost/gethttpGet
	 * @return  httpresultdata
	 */
	 public static String doHttp(String url, Map<String, String> mapRequestData,
			HTTP_TYPE type) {
		Request request;		 
		long timestart = System.currentTimeMillis();
		LD.i("url:" + url + ",mapRequestData:" + mapRequestData);
		String result = "";
		Response response = null;
		try {
			if (type == HTTP_TYPE.HTTP_POST) {
				//构建FormEncodingBuilder请求参数
				FormEncodingBuilder builder=new FormEncodingBuilder();
				if (mapRequestData != null && mapRequestData.size() > 0) {
					Iterator<String> it = mapRequestData.keySet().iterator();
					while (it.hasNext()) {            //map遍历
						final String key = it.next();
						String value = mapRequestData.get(key);
						// Null or empty values are dropped from the form, so a key with an empty
						// value is not sent at all.
						if (!TextUtils.isEmpty(value)) {
							builder.add(key, mapRequestData.get(key));
						}
					}
				}
				 request = new Request.Builder().
						url(url) .post(builder.build()).build();
			}else {
				 // GET requests carry no parameters from the map; any query must already be in the
				 // url.
				 request = new Request.Builder().
							url(url).build();
				
			}
			int http_num=0;
			// Retries only on a non-2xx status: attempts returning 500, 500, 200 yield the third
			// body, while an IOException from execute leaves the loop at once with an empty
			// result.
			while(http_num<3) {
				// Closes the previous unsuccessful body before retrying so its connection is
				// released.
				if (response != null) {
					response.body().close();
				}
				http_num++;
				response = getOkHttpClient().newCall(request).execute();
				LD.i("第几次请求网络：" + http_num);
				if (response.isSuccessful()) {
					break;
				}
			}
			LD.i("response.code:" + response.code());
			if (response.isSuccessful()) {
				result = response.body().string();
			} else {
				response.body().close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long timeend = System.currentTimeMillis();
			// Integer division reports whole seconds, so 1999 ms is logged as 1.
			LD.i("请求时间：" + ((timeend - timestart) / 1000));
			LD.i("result:" + result);
		Log.i("json",result);
		return result;
	}
	//返回错误的请求结果
	public static JSONObject getErrorResult(String msg){
		return getHttpResult(-1,msg);
	}
	public static JSONObject getHttpResult(int code,String msg){
		//返回结果
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("status", -1);
		map.put("message", msg);
		JSONObject json = new JSONObject(map);
		return json;
	}
}
