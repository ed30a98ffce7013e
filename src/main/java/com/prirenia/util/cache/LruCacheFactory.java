package com.prirenia.util.cache;

/** 内存缓存 */
class LruCacheFactory {
	static LruBitmapCache create(int maxSize) {
		return new LruBitmapCache(maxSize);
	}
}
