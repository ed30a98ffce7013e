/*
 * A WebView that ignores a touch-down arriving within 1.3 seconds of the previous touch-down.
 */
package com.prirenia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
	long lastTouchTime=0;	
	Context context;	
	public MyWebView(Context context) {
		super(context);
		this.context=context;
	}	
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyWebView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 按下		
			final long ct=System.currentTimeMillis();    
			long interval = ct - lastTouchTime;
			System.out.println(interval);
			// The time is updated on every press, so a press at 0 ms passes, one at 1000 is
			// swallowed, and one at 2500 passes again; returning true consumes the event.
			if(interval<1300){//1.3秒
				lastTouchTime=ct;  
				return true;
			}
			lastTouchTime=ct;  
		}
		return super.onTouchEvent(ev);
	}

}
