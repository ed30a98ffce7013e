package com.prirenia.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prirenia.util.Logger;

import java.io.InputStream;

/** 读 assets 里的图片。三个名字是同一个读取；找不到时为 null。 */
public class AssetDrawables {
	public static Drawable loadDrawable(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			Logger.error("图片未找到：" + assetName);
			return null;
		}
	}

	public static Drawable getDrawable(Context context, String assetName) {
		return loadDrawable(context, assetName);
	}

	public static Drawable fromAsset(Context context, String assetName) {
		return loadDrawable(context, assetName);
	}
}
