/*
 * Makes one HTTP call to a platform endpoint on a background thread and wraps either the converted
 * response or an error text in a RestApiResult. The caller passes the body and the URL as the two
 * execute arguments, and the body is written only for POST. onPostExecute is empty here, so the
 * result reaches only code that overrides it or calls get().
 */
package com.prirenia.api;

import android.os.AsyncTask;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirenia.beans.RestApiResult;
import com.prirenia.util.Logger;
import com.prirenia.util.network.NetworkRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求平台接口：execute(请求体, 地址)。回应的 JSON（字段名首字母大写，如 "DId"）转成 clazz，
 * 出错（网络、非 200、JSON）时 error 为原因。参数类型为 Object，因为多数调用者用原始类型，
 * 它们的 execute 传来的是 Object[]。
 */
public class RestApiTask<T> extends AsyncTask<Object, Void, RestApiResult<T>> {
	/**
	 * Upper-camel naming maps a Java field such as dId to the JSON key DId. Dates are parsed
	 * without a time zone.
	 */
	static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	private final Class<T> clazz;
	private final String restApiVerb;

	public RestApiTask(Class<T> clazz, String restApiVerb) {
		this.clazz = clazz;
		this.restApiVerb = restApiVerb;
	}

	@Override
	protected RestApiResult<T> doInBackground(Object... params) {
		// params[0] is the body, which may be null, and params[1] is the URL string.
		String body = (String) params[0];
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL((String) params[1]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(restApiVerb);
			if ("POST".equals(restApiVerb)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = conn.getOutputStream();
				// A null body sends an empty payload.
				os.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, gives a null value and an
			// error such as "HTTP 404".
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return new RestApiResult<T>(null, "HTTP " + code);
			}
			String text = NetworkRequest.readAll(conn.getInputStream());
			conn.disconnect();
			Logger.debug("RestApiTask", params[1] + " -> " + text);
			// String 类型（RestApiPostTask）取回应原文
			T value = clazz == String.class ? clazz.cast(text) : GSON.fromJson(text, clazz);
			return new RestApiResult<T>(value, null);
		} catch (Exception e) {
			Logger.error("请求失败：" + e);
			return new RestApiResult<T>(null, String.valueOf(e));
		}
	}

	@Override
	protected void onPostExecute(RestApiResult<T> result) {
	}
}
