package com.prirenia.util.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** 把下载好的图片放进 ImageView，前提是它仍然在等这个地址（tag）。 */
class ViewImageCallback implements LoadCallback {
	final ImageLoader2 owner;
	final ImageView imageView;

	ViewImageCallback(ImageLoader2 owner, ImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
	}

	@Override
	public void onLoaded(String url, Bitmap bitmap) {
		if (bitmap != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
