package com.prirenia.view;

import android.app.Activity;
import android.os.Handler;

/** 积分墙的页面：任务回调把结果发给 handler。 */
public class WallActivity extends Activity {
	public Handler handler;
}
