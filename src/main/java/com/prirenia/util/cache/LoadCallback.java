package com.prirenia.util.cache;

import android.graphics.Bitmap;

/** 图片下载完成（bitmap 可能为空）。 */
interface LoadCallback {
	void onLoaded(String url, Bitmap bitmap);
}
