/*
 * Runs on its own thread and takes the owner's pending tasks from the front. Each task is
 * downloaded and disk-cached, put in the memory cache on success, and posted to the handler even
 * when the bitmap is null. An empty queue makes it wait on itself until notified.
 */
package com.prirenia.util.cache;

import android.os.Message;

class CacheWorker implements Runnable{
	final ImageLoader2 owner;
	CacheWorker(ImageLoader2 loader){
		this.owner = loader;
	}
	@Override
	public void run(){
		while(owner.running){
			while(owner.pendingTasks.size() > 0)
			{
				LoadTask task = owner.pendingTasks.remove(0);				
				task.bitmap = BitmapLoader.downloadAndCache(task.url);
				if(task.bitmap != null){
					owner.memoryCache.put(task.url, task.bitmap);
				}
				if(owner.handler != null){
					Message msg = owner.handler.obtainMessage();
					msg.obj = task;
					owner.handler.sendMessage(msg);
				}
			}
			synchronized(this){
				if(owner.pendingTasks.size() == 0)
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
