package com.prirenia.util.network;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 用系统 DownloadManager 下载应用。SDK 发起的下载编号记在 prirenia_download 偏好里，
 * 以便下载完成广播只处理自己的下载。
 */
public class DownloadManagerHelper {
	private static DownloadManagerHelper instance;
	private final Context context;
	private final DownloadManager downloadManager;
	private final SharedPreferences prefs;

	private DownloadManagerHelper(Context context) {
		this.context = context;
		this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.prefs = context.getSharedPreferences("prirenia_download", Context.MODE_PRIVATE);
	}

	public static DownloadManagerHelper getInstance(Context context) {
		// one per application (a host that starts afresh gets a new one)
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadManagerHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void download(String url, String name) {
		enqueueDownload(url, name);
	}

	/** 加入下载队列，返回下载编号。 */
	public long enqueueDownload(String url, String title) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setMimeType("application/vnd.android.package-archive");
		String fileName = resolveFileName(url);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				fileName.toLowerCase(Locale.US).endsWith(".apk") ? fileName : fileName + ".apk");
		long id = downloadManager.enqueue(request);
		Set<String> ids = new HashSet<String>(prefs.getStringSet("ids", new HashSet<String>()));
		ids.add(Long.toString(id));
		prefs.edit().putStringSet("ids", ids).apply();
		return id;
	}

	/** 没有 DownloadManager 的系统：交给浏览器下载。 */
	public void startDownload(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** path 为 file:// 地址或文件路径。 */
	public void installApk(String path) {
		Uri uri = path.contains("://") ? Uri.parse(path) : Uri.parse("file://" + path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public boolean isOwnDownload(long id) {
		return prefs.getStringSet("ids", new HashSet<String>()).contains(Long.toString(id));
	}

	/** 下载完成的本地地址；没有时为 null。 */
	public String getLocalPath(long id) {
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			}
			cursor.close();
		}
		return path;
	}

	/** 地址的最后一段，即文件名。 */
	public String resolveFileName(String uriString) {
		if (uriString == null) {
			return null;
		}
		String s = uriString;
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/** 记下最近一次下载完成的地址。 */
	public void saveDownloadUri(String uri) {
		prefs.edit().putString("uri", uri).apply();
	}

	/** 下载的本地地址，查不到时为最近一次记下的地址。 */
	public String getDownloadUri(long id) {
		String path = getLocalPath(id);
		return path != null ? path : prefs.getString("uri", null);
	}

	/** 字节数写成 K/M，如 1536 为 "1.50K"。 */
	public static String formatSize(float size) {
		if (size >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / 1024 / 1024);
		}
		if (size >= 1024) {
			return String.format(Locale.US, "%.2fK", size / 1024);
		}
		return String.format(Locale.US, "%.0fB", size);
	}
}
