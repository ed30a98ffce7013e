/*
 * Shows a title bar, a hint and a list of the apps passed in the intent, then requests the wall
 * user's record. The list and the row style come from the extras "list" and "type". A missing list
 * becomes empty and a missing type becomes an empty string, so RecommendAdapter never receives
 * null. The user request builds its own request JSON and puts k and id1 from it into the URL. If
 * that JSON cannot be built or parsed, message 1008 is sent to the handler instead.
 */
package com.prirenia.wall.point;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.beans.AdCreative;
import com.prirenia.beans.WallAppUser;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.view.RecommendAdapter;
import com.prirenia.view.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户反馈：列出 extras "list" 里的应用（"type" 决定行的样式），并取用户信息（1007）。
 */
public class FeedbackActivity extends Activity {
	/**
	 * Replies go to FeedbackMessageCallback, which is given this activity; the catch in onCreate
	 * also posts to this handler.
	 */
	Handler handler = new Handler(new FeedbackMessageCallback(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unchecked cast: the extra is taken to hold AdCreative items.
		List<AdCreative> list = (List<AdCreative>) getIntent().getSerializableExtra("list");
		String type = getIntent().getStringExtra("type");

		LinearLayout root = ViewFactory.createRootLayout(getApplicationContext());
		RelativeLayout titleBar = ViewFactory.createTitleBar(getApplicationContext());
		ImageView back = ViewFactory.createBackButton(getApplicationContext());
		back.setId(1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(back, ViewFactory.createBackButtonParams(getApplicationContext()));
		View divider = ViewFactory.createTitleDivider(getApplicationContext());
		divider.setId(2);
		titleBar.addView(divider, ViewFactory.createDividerParams(getApplicationContext(), 1));
		TextView title = ViewFactory.createTitleText(getApplicationContext());
		title.setText("用户反馈");
		titleBar.addView(title, ViewFactory.createTitleTextParams(2));
		root.addView(titleBar);

		TextView tip = new TextView(this);
		tip.setText("下载或积分有问题的应用：");
		tip.setTextColor(Color.DKGRAY);
		tip.setPadding(20, 10, 20, 10);
		root.addView(tip);
		ListView listView = new ListView(this);
		listView.setAdapter(new RecommendAdapter(this, list == null ? new ArrayList<AdCreative>() : list,
				type == null ? "" : type));
		// The list fills the rest of the screen below the hint.
		root.addView(listView, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);

		try {
			JSONObject info = new JSONObject(RequestBuilder.buildRequestJson(this, "", 8, 1));
			new FeedbackUserTask(this, WallAppUser.class, "GET").execute("", new ApiUrlProvider(false)
					.getWallUserUrl() + info.getString("k") + "/" + info.getString("id1"));
		} catch (Exception e) {
			handler.sendEmptyMessage(1008);
		}
	}
}
