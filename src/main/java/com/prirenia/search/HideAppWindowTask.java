/*
 * Removes the floating search box through SearchWindowManager when run on the main thread.
 */
package com.prirenia.search;

/** 隐藏悬浮搜索框（在主线程运行）。 */
class HideAppWindowTask implements Runnable {
	final WindowCheckTask task;

	HideAppWindowTask(WindowCheckTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		SearchWindowManager.removeSmallWindow();
	}
}
