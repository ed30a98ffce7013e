/*
 * Floating view that either follows the finger or, on a tap, opens the search page. On touch down
 * it records the finger's raw position and the window origin. Each move shifts the window by the
 * finger's offset from that point through WindowManager. A release within 10 pixels of the press
 * counts as a tap. setParams must be given the window's layout params before the first touch, or
 * the first touch will throw.
 */
package com.prirenia.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 悬浮搜索框：点一下打开搜索页，按住可拖动。 */
public class FloatWindowSmallView extends LinearLayout {
	public static int WIDTH = 360;
	public static int HEIGHT = 72;
	private WindowManager.LayoutParams params;
	private float downX, downY;
	private int startX, startY;

	public FloatWindowSmallView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.parseColor("#229801"));
		TextView text = new TextView(context);
		text.setText("搜索");
		text.setTextColor(Color.WHITE);
		text.setTextSize(16);
		text.setPadding(24, 0, 24, 0);
		addView(text);
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.params = params;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			// Offsets are measured from the press position, not from the last move, so rounding
			// does not accumulate.
			startX = params.x;
			startY = params.y;
			break;
		case MotionEvent.ACTION_MOVE:
			params.x = startX + (int) (event.getRawX() - downX);
			params.y = startY + (int) (event.getRawY() - downY);
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
			break;
		case MotionEvent.ACTION_UP:
			// For example, releasing 6 px right and 3 px down of the press opens search, while 12
			// px right is treated as a drag.
			if (Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10) {
				Intent intent = new Intent(getContext(), SearchResult.class);
				// Needed to start an activity from a context that is not an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
			break;
		}
		// Consuming every event keeps the whole down, move and up sequence coming to this view.
		return true;
	}
}
