package com.prirenia.search;

/** 显示悬浮搜索框（在主线程运行）。 */
class ShowPhoneWindowTask implements Runnable {
	final WindowCheckTask task;

	ShowPhoneWindowTask(WindowCheckTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		SearchWindowManager.createSmallWindow();
	}
}
