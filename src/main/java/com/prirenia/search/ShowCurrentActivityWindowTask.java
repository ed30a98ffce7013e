package com.prirenia.search;

/** 显示悬浮搜索框（在主线程运行）。 */
class ShowCurrentActivityWindowTask implements Runnable {
	final WindowCheckTask task;

	ShowCurrentActivityWindowTask(WindowCheckTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		SearchWindowManager.createSmallWindow();
	}
}
