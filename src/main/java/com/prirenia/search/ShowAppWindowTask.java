package com.prirenia.search;

/** 显示悬浮搜索框（在主线程运行）。 */
class ShowAppWindowTask implements Runnable {
	final WindowCheckTask task;

	ShowAppWindowTask(WindowCheckTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		SearchWindowManager.createSmallWindow();
	}
}
