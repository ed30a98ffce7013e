package com.prirenia.util.cache;

import android.graphics.Bitmap;

/** 图片占用的字节数 */
class BitmapSizer {
	static int measure(Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
