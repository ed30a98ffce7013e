package com.prirenia.util.cache;

import android.graphics.Bitmap;

/** 一张待下载的图片；同一地址只排队一次。 */
class LoadTask {
	final ImageLoader2 owner;
	String url;
	Bitmap bitmap;
	LoadCallback callback;

	LoadTask(ImageLoader2 owner) {
		this.owner = owner;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LoadTask && url != null && url.equals(((LoadTask) o).url);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
