/*
 * Collects feedback about an app and posts it to a URL passed in the launching Intent. A grid
 * shows fixed problem types that toggle on tap; the adapter reads the shared list, so every toggle
 * is followed by notifyDataSetChanged. On submit, the form needs at least one checked type or a
 * written suggestion. It then builds a parameter map from Intent extras, the device key and the
 * filled fields, and posts it through ToolHttp, showing the server message when the request
 * succeeds.
 */
package com.melvilia.tool.download.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.download.base.BaseActivity;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一键反馈页面
 * 
 * 
 */
public class OneKeyFeedbackActivity extends BaseActivity {
	
	private GridViewAdapter gridViewAdapter;
	private GridView gridView;
	private EditText moreSuggestion;
	private EditText contactWay;
	private Button cancel, submit;
	private String FEEDBACK_URL; // 意见反馈的网址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_feedback_activity);
		initView();
		initData();
	}
	
	/**
	 * Position in this array decides each item's id: index 0 becomes id 1, so reordering or
	 * inserting entries changes the ids sent to the server.
	 */
	String params[] = new String[] {"无法下载", "无法安装", "无法更新", 
			"质量较差", "描述有误", "恶意扣费",
			"版本太旧", "隐私泄露"};
	
	private void initData() {
		for (int i = 0; i < params.length; i++) {
			FeedbackItem item = new FeedbackItem();
			item.id = String.valueOf(i + 1);
			item.name = params[i];
			list.add(item);
		}
		// Read once here; if the extra is missing, the submit button does nothing, because its
		// handler checks the URL first.
		FEEDBACK_URL = getIntent().getStringExtra("feedbackUrl");
	}

	private void initView() {
		gridViewAdapter = new GridViewAdapter(getActivity());
		gridView = (GridView) findViewById(R.id.gridview);
		moreSuggestion = (EditText) findViewById(R.id.more_suggestion);
		contactWay = (EditText) findViewById(R.id.contact_way);
		cancel = (Button) findViewById(R.id.dialog_button_cancel);
		submit = (Button) findViewById(R.id.dialog_button_ok);
		gridView.setAdapter(gridViewAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the checked flag on the item itself; the grid redraws from the list, so
				// the change shows only after notifyDataSetChanged.
				list.get(position).isChecked = !list.get(position).isChecked;
				gridViewAdapter.notifyDataSetChanged();

			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(FEEDBACK_URL)) {
					feedback(FEEDBACK_URL);
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void feedback(String url) {
		// Whitespace counts as a suggestion, since isEmpty only checks for a zero length.
		if (!hasAtLeastOneSelected() && TextUtils.isEmpty(moreSuggestion.getText().toString())) {
			showToast("请选择问题类型或写下对我们的建议");
		} else {
			String appId = getIntent().getStringExtra("appId");
			String packName = getIntent().getStringExtra("packname");
			HashMap<String, String> params = new HashMap<String, String>();
			// appid and packname are put even when those extras are absent, while contact,
			// description and content are added only when non-empty.
			params.put("appid", appId);
			params.put("cdkey", ToolMobile.getCDKey(getActivity()));
			if (!TextUtils.isEmpty(contactWay.getText().toString())) {
				params.put("contact", contactWay.getText().toString());
			}
			params.put("packname", packName);
			if (!TextUtils.isEmpty(moreSuggestion.getText().toString())) {
				params.put("description", moreSuggestion.getText().toString());
			}
			String content = createSelected2String();
			if (!TextUtils.isEmpty(content)) {
				params.put("content", content);
			}
			ToolHttp.dopost(params, url, new IHttpRequest() {
				
				@Override
				public void onSucess(String result) {
					showToast(ToolJson.getResponseMessage(result));
				}
				
				@Override
				public void onError(String msg) {
				}
			});
			// The screen closes right after the post is started, without waiting; the success
			// toast runs later from the callback.
			finish();
		}
	}
	
	private String createSelected2String() {
		// Builds the ids of checked items, each followed by @; with items 1 and 3 checked the
		// result is 1@3@, and with none checked it is empty, so content is left out of the
		// request.
		StringBuffer sb = new StringBuffer();
		for (FeedbackItem feedbackItem : list) {
			if (feedbackItem.isChecked) {
				sb.append(feedbackItem.id);
				sb.append("@");
			}
		}
		return sb.toString();
	}

	private boolean hasAtLeastOneSelected() {
		for (FeedbackItem feedbackItem : list) {
			if (feedbackItem.isChecked) {
				return true;
			}
		}
		return false;
	}

	class GridViewAdapter extends BaseAdapter {
		DisplayImageOptions bannerOptions;
		DisplayImageOptions logoOptions;
		LayoutInflater mInflater;

		public GridViewAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bannerOptions = ImageLoderConfigUtils.newOptions(R.drawable.icon_default_pic_72);
			logoOptions = ImageLoderConfigUtils.newOptions(R.drawable.appgame_loading);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			// Reuses a recycled view when given one, which is why a background is set on every
			// call: a reused item may still show the previous item's state.
			if (null == convertView) {
				itemView = mInflater.inflate(R.layout.one_key_girdview_item, null);
			} else {
				itemView = convertView;
			}
			
			ImageView imageCheckBox = (ImageView) itemView.findViewById(R.id.checkbox);
			TextView title = (TextView) itemView.findViewById(R.id.title);
			title.setText(list.get(position).name);
			if (list.get(position).isChecked) {
				imageCheckBox.setBackgroundResource(R.drawable.check_box_select);
			} else {
				imageCheckBox.setBackgroundResource(R.drawable.check_box_default);
			}
			return itemView;
		}

	}
	
	class FeedbackItem {
		String id;
		String name;
		boolean isChecked;
	}
	
	/**
	 * Initialized with the instance, before onCreate runs, so initData and the adapter can use it
	 * even though it is declared last.
	 */
	private List<FeedbackItem> list = new ArrayList<FeedbackItem>();
}
