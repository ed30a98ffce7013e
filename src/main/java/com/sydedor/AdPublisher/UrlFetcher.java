/*
 * Performs one blocking HTTP request and returns the response body as a UTF-8 string. It returns
 * null for any status other than 200 and for any exception.
 */
package com.sydedor.AdPublisher;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP：body 为空时 GET，否则 POST 表单；失败返回 null。须在后台线程调用。
 */
public class UrlFetcher {

	public String fetch(String url, String body, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 s and each read up to 15 s; a timeout throws, which
			// ends in the null return below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// A null or empty body keeps the default GET. setDoOutput must come before
			// getOutputStream so the form body can be written.
			if (!TextUtils.isEmpty(body)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Only 200 is accepted. Any other status, including 201 or 204, returns null without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies 4096 bytes at a time until read returns -1 at end of stream. The whole buffer
			// is then decoded at once, so a multi-byte character split across two chunks stays
			// intact.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
