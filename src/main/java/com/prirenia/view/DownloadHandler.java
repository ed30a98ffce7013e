/*
 * Runs on the adapter's handler thread and turns messages from the receivers and tasks into state
 * changes and toasts. Message 10 records a finished download, 30 rebinds the list, and 1008, 1009,
 * 1010 and 1012 each show a fixed toast. Other values fall through to the default case.
 */
package com.prirenia.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirenia.util.Logger;
import com.prirenia.util.network.DownloadManagerHelper;

 class DownloadHandler extends Handler {
	final AdListAdapter adapter;
	DownloadHandler(AdListAdapter adapter){
		this.adapter=adapter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String message = "";
		switch (msg.what) {
		case 10:
			// A download finished: store its local path under the app title
			DownloadManagerHelper helper = DownloadManagerHelper
					.getInstance(adapter.context);
			// A message without a Long obj falls back to the last enqueued id.
			long id = msg.obj instanceof Long ? (Long) msg.obj : adapter.downloadId;
			// DownloadClickListener later passes the stored path to installApk; the key is the
			// title recorded when the download was enqueued.
			String content = helper.getLocalPath(id);
			Logger.log("下载名称:" + Long.toString(id)
					+ adapter.downloadNames.get(Long.toString(id)));
			adapter.prefs.edit()
					.putString(adapter.downloadNames.get(Long.toString(id)),
							content).apply();
			message = adapter.downloadNames.get(Long.toString(id)) + "下载完成";

			Toast.makeText(adapter.context, message, Toast.LENGTH_SHORT).show();
			break;
		case 30:
			// An app was installed or removed: the row switches between 下载 and 试玩
			adapter.notifyDataSetChanged();
			break;
		case 1009:
			Toast.makeText(adapter.context, "提交应用安装状态成功", Toast.LENGTH_SHORT).show();
			break;
		case 1010:
			Toast.makeText(adapter.context, "应用安装信息上传失败", Toast.LENGTH_SHORT).show();
			break;
		case 1008:
			Toast.makeText(adapter.context, "网络异常，请求数据失败！", Toast.LENGTH_SHORT).show();
			break;
		case 1012:
			Toast.makeText(adapter.context, "该应用未安装", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
