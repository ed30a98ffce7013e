package com.prirenia.util.cache;

import android.graphics.Bitmap;

import com.prirenia.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache bounded by total bitmap size. The map keeps access order, so the first entry is the
 * least recently used and is the first evicted.
 */
public class LruBitmapCache {
	  final LinkedHashMap<String, Bitmap> map;
	  /** Size of this cache in units. Not necessarily the number of elements. */
	  private int size;
	  private final int maxSize;
	  private int putCount;
	  private int evictionCount;
	  private int hitCount;
	  private int missCount;
 
	  public LruBitmapCache(int maxSize) {
	    if (maxSize <= 0) {
	      throw new IllegalArgumentException("Max size must be positive.");
	    }
	    this.maxSize = maxSize;
	    // Passing true selects access order, so get() moves the key to the end.
	    this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
	  }
	  static int sizeOf2(Bitmap value) {
	    int result;
	      int version = android.os.Build.VERSION.SDK_INT;
			
			// SDK 12 and later measure through BitmapSizer. Earlier versions use row bytes times
			// height, e.g. a 100x100 ARGB_8888 bitmap is 400*100 = 40,000.
			if (version >= 12) {
				result = BitmapSizer.measure(value);
			} else {
				result = value.getRowBytes() * value.getHeight();
			}
			if (result < 0) {
				throw new IllegalStateException("Negative size: " + value);
			}
			return result;
	  }
			
	  /**
	   * Returns the value for {@code key} if it exists in the cache. If a value
	   * was returned, it is moved to the head of the queue. This returns null if
	   * a value is not cached.
	   */
	  public Bitmap get(String key) {
	    if (key == null) {
	      throw new NullPointerException("key == null");
	    }
 

	    synchronized (this) {
	      Bitmap mapValue = map.get(key);
	
	      if (mapValue != null) {
	    	    hitCount++;
	    	    return mapValue;
	      }
	    	  Logger.log("prirenia", "根据key拿不到值");
	      missCount++;
	    }
	    return null;
	  }
	  /**
	   * Caches {@code bitmap} for {@code key} unless the key is already cached,
	   * then trims the cache to its maximum size.
	   */
	  public void put(String key, Bitmap bitmap) {
	    if (key == null || bitmap == null) {
	      throw new NullPointerException("key == null || bitmap == null");
	    }
        
	  	Logger.log("存入的图片地址"+key);
	    synchronized (this) {
	      putCount++;
	      String putmessage="";
	      Bitmap previous;
	      // A key already present keeps its old bitmap. The new one is dropped and size is
	      // unchanged.
	      if(map.get(key)==null){
	    	  size += sizeOf2(bitmap);
	    	  previous = map.put(key, bitmap);
	    	  if (previous != null) {
	  	        size -= sizeOf2(previous);
	  	      }
	    	  putmessage="已放入图片";
	      }else{
	    	  putmessage="重复放入图片";
	      }
	      Logger.log("prirenia", putmessage);
	    }
	    
		// Trimming runs outside the lock, and each eviction step takes the lock again.
		trimToSize(maxSize);
	  }
	  /**
	   * Remove the eldest entries until the total of remaining entries is at or
	   * below the requested size.
	   *
	   * @param maxSize the maximum size of the cache before returning. May be -1
	   *            to evict even 0-sized elements.
	   */
	  private void trimToSize(int maxSize) {
	    while (true) {
	      String key;

	      synchronized (this) {
	        // size must equal the sum of sizeOf2 over all entries. That only holds if sizeOf2
	        // gives the same value when a bitmap is added and when it is removed.
	        if (size < 0 || (map.isEmpty() && size != 0)) {
	          throw new IllegalStateException(getClass().getName()
	              + ".sizeOf() is reporting inconsistent results!");
	        }

	        // A single bitmap larger than maxSize ends with the map emptied, that bitmap included.
	        if (size <= maxSize || map.isEmpty()) {
	        	if(map.isEmpty())
	        		Logger.log("prirenia","map是空的");
	          break;
	        }

	        Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
	        key = toEvict.getKey();
	        Bitmap value = toEvict.getValue();
	        map.remove(key);
	        size -= sizeOf2(value);
	        evictionCount++;
	      }
	    }
	  }

}
