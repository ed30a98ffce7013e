/*
 * Serves bitmaps by URL from the memory cache, then from the optional disk cache, and otherwise
 * queues a LoadTask for the CacheWorker thread started in the constructor. On a miss, getBitmap
 * returns null at once, and the worker later posts the finished task to the handler. display shows
 * the default drawable until a bitmap is available.
 */
package com.prirenia.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.prirenia.util.Logger;
import com.prirenia.util.information.AppConfig2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageLoader2 {
	LruBitmapCache memoryCache;
	List<LoadTask> pendingTasks;
	boolean running = false;
	private Runnable loaderTask = new CacheWorker(this);
	Handler handler = new ResultHandler(this);
	public ImageLoader2(){
		pendingTasks = Collections.synchronizedList(new ArrayList<LoadTask>());
		memoryCache = LruCacheFactory.create(1024*1024*5);
		running = true;
		new Thread(loaderTask).start();
	}
	private Bitmap loadFromDisk(String url){
    	Bitmap b = null;
    	if(AppConfig2.diskCacheEnabled){
	    	// Any exception is swallowed and treated as a disk miss. The whole lookup is skipped
	    	// unless AppConfig2.diskCacheEnabled is set.
	    	try{
				File sdPath = Environment.getExternalStorageDirectory();
				// Looks for the same file name that BitmapLoader.downloadAndCache writes under the
				// prirenia folder.
				File dir = new File(sdPath.getCanonicalPath()+"/prirenia/"+ BitmapLoader.fileNameFromUrl(url));
	    		if(dir.exists()){
					b = BitmapFactory.decodeFile(dir.getCanonicalPath());
					return b;
	    		}
	    	}catch(Exception e){
	    	}
    	}
    	return b;
    }
	private LoadCallback createCallback(final ImageView imageView, final Drawable defaultSource)
	{
		return new ViewImageCallback(this, imageView);
	}
	public Bitmap getBitmap(String url, LoadCallback callback){
		//读取缓存
		Bitmap loadedBitmap = memoryCache.get(url);
		if(loadedBitmap!=null){
			Logger.log("prirenia", "缓存图片");
			return loadedBitmap;
		}
		loadedBitmap = loadFromDisk(url);
		if(loadedBitmap!=null){
			// Copying a disk hit into memory lets the next request for this URL return without
			// file I/O.
			memoryCache.put(url, loadedBitmap);
			return loadedBitmap;
		}
		LoadTask task = new LoadTask(this);
		task.url = url;
		task.callback = callback;
		Logger.log("prirenia", "new Task ," + url);
		// A task is queued and the worker woken only when contains finds no equal task already
		// pending.
		if(!pendingTasks.contains(task))
		{
			pendingTasks.add(task);
			// notify must be called while holding the worker's monitor, the same object it waits
			// on when the queue is empty.
			synchronized (loaderTask) {
				loaderTask.notify();
			}
		}
		return null;
	}
	public void display( ImageView imageView, String url, Drawable defaultSource ){
		imageView.setTag(url);
		Bitmap loadedBitmap = getBitmap( url, createCallback(imageView, defaultSource));
		if(loadedBitmap == null){
			imageView.setImageDrawable(defaultSource);
		}
		else {
			imageView.setImageBitmap(loadedBitmap);
		}
	}
	
}
