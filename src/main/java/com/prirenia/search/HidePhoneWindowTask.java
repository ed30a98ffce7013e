/*
 * Removes the floating search box through SearchWindowManager when run on the main thread.
 */
package com.prirenia.search;

/** 隐藏悬浮搜索框（在主线程运行）。 */
class HidePhoneWindowTask implements Runnable {
	final WindowCheckTask task;

	HidePhoneWindowTask(WindowCheckTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		SearchWindowManager.removeSmallWindow();
	}
}
