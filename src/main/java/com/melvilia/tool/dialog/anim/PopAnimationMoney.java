/*
 * Shows a full-window animated popup in which seven images fly along random arcs, plays a sound
 * after 300 ms and closes itself after 3 s. showAsDropDown rebuilds the popup through initPop,
 * runs paowuxian on each collected image, and schedules playAudio and destory on the shared
 * handler. destory dismisses the window, empties the image list and nulls the popup. The dismiss
 * listener routes back into destory, so a popup the user closes ends in the same state.
 */
package com.melvilia.tool.dialog.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melvilia.tool.R;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.SPManager;

import java.util.ArrayList;
import java.util.List;

public class PopAnimationMoney {

	private LayoutInflater inflater;
	private PopupWindow pop;
	private Context context;
	private List<ImageView> list = new ArrayList<>();
	private Handler handler = new Handler();
	
	public PopAnimationMoney(Activity context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		initPop();
	}
	
	public void showAsDropDown(View anchor) {
		// Does nothing when the stored preference has animations turned off.
		if(!SPManager.isShowAnim(context))return;
		// A call while the popup is already showing acts as a toggle and closes it instead of
		// restarting it.
		if(pop != null && pop.isShowing()){
			destory();
		}else{
			// Builds a fresh window and image list, because destory discarded the previous ones;
			// the popup made by the constructor is replaced here.
			initPop();
			pop.showAsDropDown(anchor, 0, -Tools.getStatusBarHeight(context)-anchor.getHeight());
			for (int i = 0; i < list.size(); i++) {
				paowuxian(list.get(i));
			}
			// Drops any teardown still pending from an earlier show, which would otherwise close
			// this popup early.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					playAudio(R.raw.u);
				}
			}, 300);
			// 3000 ms covers the longest image run: up to 500 ms of start delay plus up to 2500 ms
			// of duration.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					destory();
				}
			}, 3000);
		}
	}
	
	public void destory(){
		// Caught because pop may already be null or detached; dismissing also fires the listener
		// that calls this method again, and the clear and null steps tolerate that repeat.
		try {
			pop.dismiss();
		} catch (Exception e) {
		}
		if(list!=null){
			list.clear();
		}
		pop = null;
	}
	
	public void paowuxian(final View view) {
		if(view == null) return;
    	// The image drops to three quarters of the screen height, less up to 100 px, then rises
    	// 300 px. On a 1920 px screen, 1920*3/4 = 1440, minus say 40 gives keyframes 0, 1400 and
    	// 1100. The int division happens before the cast.
    	double screenHeightValue = (double)(Tools.getScreenHeight(context)*3/4);
    	screenHeightValue-=Math.random()*100;
    	float screenHeight = (float)screenHeightValue;
    	ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0, screenHeight,screenHeight-300);
    	float trans =  (float)(Math.random()*220);
    	float rot = (float)(260+ Math.random()*100);
    	// With probability 0.4 the sideways shift (0 to 220 px) and the spin (260 to 360 degrees)
    	// are both mirrored, so images drift right more often than left.
    	if(Math.random()>0.6){
    		trans = -trans;
    		rot=-rot;
    	}
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX",0,trans );
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, rot);
        float sc = (float) Math.random();
        // Keeps the scale within 0.3 to 0.8: 0.1 becomes 0.4, 0.9 becomes 0.7, and values in
        // between stay as they are.
        if(sc<0.3){
        	sc+=0.3;
        }
        if(sc>0.8){
        	sc-=0.2;
        }
        ObjectAnimator ivScaleY =  ObjectAnimator.ofFloat(view, "scaleY", 0.1f, sc,sc,sc,sc);
        ObjectAnimator ivScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, sc,sc,sc,sc);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f,0.8f,0.8f,0.4f);
        final AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.play(translationY)
        .with(ivScaleY)
        .with(ivScaleX)
        .with(translationX)
        .with(rotation)
        .with(alpha);
        // Each image gets its own duration (2000 to 2500 ms) and start delay (0 to 500 ms), so
        // they leave at staggered times.
        animSet.setDuration((int)(2000 + Math.random()*500));
        long delayMillis =(long)( Math.random()*500);
        Handler mHandler=new Handler();  
        Runnable mScrollDownRunnable = new Runnable() {
            @Override 
            public void run() { 
            	try {
            		view.setVisibility(View.VISIBLE);
					animSet.start();
				} catch (Exception e) {
				}
            }
        };                                  
        mHandler.postDelayed(mScrollDownRunnable, delayMillis);  
    }
	
	public void playAudio(int id){
		MediaPlayer player = MediaPlayer.create(context, id);
		try {
        	if(player!=null){
        		player.stop();
        		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
        	}
			player.prepare();
			player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private void initPop(){
		View mPopView = inflater.inflate(R.layout.pop_anima, null);
		ImageView imageView1 = mPopView.findViewById(R.id.imageView1);
		ImageView imageView2 = mPopView.findViewById(R.id.imageView2);
		ImageView imageView3 = mPopView.findViewById(R.id.imageView3);
		ImageView imageView4 = mPopView.findViewById(R.id.imageView4);
		ImageView imageView5 = mPopView.findViewById(R.id.imageView5);
		ImageView imageView6 = mPopView.findViewById(R.id.imageView6);
		ImageView imageView7 = mPopView.findViewById(R.id.imageView7);
		list.clear();
		list.add(imageView1);
		list.add(imageView2);
		list.add(imageView3);
		list.add(imageView4);
		list.add(imageView5);
		list.add(imageView6);
		list.add(imageView7);
		// -1 for both sizes makes the popup fill the window; being focusable lets it take the back
		// key, and the dismiss listener then runs the same teardown.
		pop = new PopupWindow(mPopView, -1, -1);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(0);
		pop.setOutsideTouchable(false);  
		pop.setFocusable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				destory();
			}
		});
	}
}
