/*
 * Plays a video inside the VedioViewFragment declared in the layout, taking the video address and
 * cover from intent extras. Each span from onResume to the next onStop is stored in seconds as a
 * vedio_play_time event tagged with the user id and taskid, and then ToolTJ.doPost is called.
 */
package com.melvilia.zuan.module.taskdetail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melvilia.tool.gettongji.ToolTJ;
import com.melvilia.tool.gettongji.ToolTJDB;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.videoview.VedioViewFragment;

public class VideoPlayActivity extends FragmentActivity {
	private VedioViewFragment videoFragment;
	/**
	 * Reset on every onResume, so each logged span runs from the latest resume to the following
	 * stop.
	 */
	public long event_starttime;
	public long event_endtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_activity);
		initView();
	}

	@Override
	protected void onResume() {
		// Wall-clock seconds, as BaseActivity logs its page times.
		event_starttime = System.currentTimeMillis() / 1000;
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		event_endtime = System.currentTimeMillis() / 1000;
		ToolTJDB.onEventTaskTime(getApplicationContext(), "vedio_play_time", UserInfo.getInstance().getUid(), event_starttime + "", event_endtime + "", getIntent().getStringExtra("taskid"));
		ToolTJ.doPost();
	}

	private void initView() {
		String cover = getIntent().getStringExtra("videoCover");
		String url = getIntent().getStringExtra("videoUrl");
		// The fragment must be declared in video_play_activity as video_fragment, and
		// setContentView in onCreate must run first, or this lookup returns null.
		videoFragment = (VedioViewFragment) getSupportFragmentManager().findFragmentById(R.id.video_fragment);
		videoFragment.setLocalVedio(url);
		videoFragment.setVideoViewCover(cover);
		videoFragment.play();
	}
}
