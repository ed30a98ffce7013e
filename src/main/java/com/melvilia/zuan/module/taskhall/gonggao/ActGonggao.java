/*
 * Shows system notices fetched page by page from a GET endpoint, appending each page to one shared
 * list that MyAdapter renders. loadDate resets to page 1, clears the list and fetches. The pull
 * gesture calls loadMore, which fetches the next page without clearing. Tapping a row opens a web
 * page whose URL is built by putting the row's id into a template. The loading, error and no-data
 * overlays are switched from the request callbacks, and the error and no-data ones appear only
 * while the list is empty.
 */
package com.melvilia.zuan.module.taskhall.gonggao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.listview.PullListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemNew;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActGonggao extends BaseActivity {

	private PullListView pullListView;
	private BaseAdapter adapter;
	private ArrayList<ItemNew> list = new ArrayList<>();
	private ImageView title_middle_img;
	private TextView title_text;

	private String type = "-1";  
	private int count = 0;  
	private int pageCount = 1;  
	/**
	 * Holds the next page to request; it starts at 1 and rises only after a page returns rows.
	 */
	private int pageCurrent = 1;  

	private View networkErrorLayout;
	private View commonLoadingLayout;
	private TextView refresh;
	private TextView tv_tips;
	private CharSequence errorTips;

	public static void gotoActivity(Context context) {
		Intent intent = new Intent(context, ActGonggao.class);
		// NEW_TASK lets a non-Activity Context, such as the application context, start this
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gonggao_list_activity);
		initTitle();
		// initLoading must run before loadDate, because loadDate calls showLoading, which uses the
		// overlay views found there.
		initLoading();
		initListview();
		loadDate();

		ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
	}

	private void initListview() {
		pullListView = (PullListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		pullListView.setAdapter(adapter);

		pullListView.setmEnablePullLoad(true);
		pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The swipe gesture fetches the following page and appends it; it does not reload
				// from page 1.
				loadMore();
			}
		});

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
				// A stale position or a null id throws here, and the exception is swallowed, so
				// the tap simply does nothing.
				try{
					ItemNew item = list.get(i);
					String url = HttpUrl.getInstance().getUrl(1054).replace("[id]", item.id);
					WebViewActivity.launch(getActivity(), "公告", url);
				}catch (Exception ignored){
				}
			}
		});
	}

	private void loadMore() {
		doPostDate(); 
	}

	private void initTitle() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("系统公告");
		findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_middle_img).setVisibility(View.GONE);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void loadDate() {
		// Resets paging and clears the rows so that the reply is treated as the first page.
		pageCurrent = 1;
		list.clear();
		showLoading();
		doPostDate();
	}

	private void doPostDate() {
		HashMap<String, String> params = new HashMap<>();
		params.put("auth", UserInfo.getInstance().getAuth());
		params.put("type", "2");
		params.put("category", "1");
		params.put("classify_id1", "104");
		params.put("page", pageCurrent + "");
		params.put("type", "2");
		// The fixed size of 10 matches the short-page check in onSucess.
		params.put("pagesize", "10");

		ToolHttp.doget(params, HttpUrl.getInstance().getUrl(1055), new IHttpRequest() {
			@Override
			public void onSucess(String s) {
				// Overlays and the load-more state are cleared before parsing, so they are reset
				// even if parsing throws.
				missLoading();
				pullListView.stopLoadMore();
				//解析数据了，
				try {
					JSONObject jsondata = ToolJson.formatJSONObject(s);
					if (ToolJson.isResponseOK(s)) {
						pageCount = jsondata.optInt("pageCount", 0);
						count = jsondata.optInt("count", 0);

						JSONArray jsonArray = ToolJson.formatJSONArray(s);
						for (int i = 0; i < jsonArray.length(); i++) {
							ItemNew item = (ItemNew) ToolJson.JsonStringTObject(jsonArray.optString(i), ItemNew.class);
							list.add(item);
						}
						// Example: if page 2 returns 7 rows, 7 < 10 shows the no-more toast; a
						// short first page never shows it.
						if (pageCurrent > 1 && jsonArray.length() < 10) {
							ToolDialog.ShowToast(getActivity(), "没有更多数据");
						}
						// The page advances only when this page brought rows.
						if (jsonArray.length() > 0)
							pageCurrent++;
						adapter.notifyDataSetChanged();
					} else {
						ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(s));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A successful reply with no rows leads to the no-data view, which hides the
				// refresh button.
				if (list.size() == 0) {
					showNoData();
				}
			}

			@Override
			public void onError(String s) {
				missLoading();
				pullListView.stopLoadMore();
				ToolDialog.ShowToast(getActivity(), s);
				// If earlier pages are already listed, a failure only shows a toast and keeps the
				// rows on screen.
				if (list.size() == 0) {
					showError();
				}
			}
		});
	}

	/**
	 * Reads the activity's list directly, so each change to that list needs notifyDataSetChanged
	 * to show up.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ItemNew getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their cached views from the tag instead of inflating and looking
			// them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_listview_item_gonggao, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text_name);
				holder.subTitle = (TextView) convertView.findViewById(R.id.text_name_product);
				holder.publishTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.classify = (TextView) convertView.findViewById(R.id.text_classify);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemNew item = list.get(position);
			holder.title.setText(item.title);
			holder.subTitle.setText(item.intro);
			holder.publishTime.setText(item.publish_time);
			holder.classify.setText(item.classify_id1_name);
			return convertView;
		}

		class ViewHolder {
			public TextView title, subTitle;
			private TextView publishTime;
			private TextView classify;
			private TextView taskId;
		}
	}

	private void initLoading() {
		networkErrorLayout = findViewById(R.id.layout_error);
		commonLoadingLayout = findViewById(R.id.layout_loading);
		refresh = (TextView) findViewById(R.id.refresh);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		// Saves the layout's original tip text so showError can restore it after showNoData has
		// replaced it.
		errorTips = tv_tips.getText();
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadDate();
			}
		});
	}

	private void showLoading() {
		networkErrorLayout.setVisibility(View.GONE);
		commonLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the refresh button and the saved tip text, unlike showNoData.
	 */
	private void showError() {
		networkErrorLayout.setVisibility(View.VISIBLE);
		commonLoadingLayout.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
		tv_tips.setVisibility(View.VISIBLE);
		tv_tips.setText(errorTips);
	}

	private void missLoading() {
		networkErrorLayout.setVisibility(View.GONE);
		commonLoadingLayout.setVisibility(View.GONE);
	}

	private void showNoData() {
		networkErrorLayout.setVisibility(View.VISIBLE);
		commonLoadingLayout.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		tv_tips.setVisibility(View.VISIBLE);
		// Replaces the tip text; showError puts the saved text back later.
		tv_tips.setText("您还没有任务记录哦~");
	}

}
