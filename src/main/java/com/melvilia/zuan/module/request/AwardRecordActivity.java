/*
 * Shows the logged-in user's award records as a paged list, fetched 12 at a time and drawn by an
 * inner adapter over the shared listItem list. onCreate builds the view, then requests page 1.
 * Pull-to-refresh is off, but load-more and the base activity's retry click call requestRecord
 * again. isRequestOver is cleared before each request and set back in both callbacks, and the list
 * listener checks it so pages do not overlap. pageIndex starts at 1, advances after each non-empty
 * page, and is set back to 1 to reload from the start.
 */
package com.melvilia.zuan.module.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeItem;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.request.entity.AwardRecordItem;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.module.taskhall.advert.ActAdvertList;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 奖励记录
 */
public class AwardRecordActivity extends BaseActivity {

	/**
	 * The next page to ask for; 1 also makes a successful response replace the list instead of
	 * adding to it.
	 */
	private int pageIndex = 1;
	private XListView listView;
	private CommonAdapter adapter;
	/**
	 * False while a request is in flight; onRefresh and onLoadMore do nothing until a callback
	 * sets it back to true.
	 */
	private boolean isRequestOver = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shou_tu_award_record);
		initView();
		requestRecord();
	}

	private void initView() {
		TitleBarManager.newInstance(getActivity()).setTitle("奖励记录").setStatusBarColor().setBack();

		listView = (XListView) findViewById(R.id.listview);
		adapter = new CommonAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (isRequestOver) {
					pageIndex = 1;
					requestRecord();
				}
			}

			@Override
			public void onLoadMore() {
				if (isRequestOver) {
					requestRecord();
				}
			}
		});

		// The retry handler handed to the base activity restarts paging from page 1.
		refresh(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex = 1;
				requestRecord();
			}
		});
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity, such as
	 * the application context.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, AwardRecordActivity.class);
		context.startActivity(intent);
	}

	private void requestRecord() {
		// Only a first-page load shows the full loading page and hides the error page; later pages
		// load behind the existing rows.
		if (pageIndex == 1) {
			showOrHideLoadPage(View.VISIBLE);
			showOrHideErrorPage(View.GONE);
		}

		isRequestOver = false;

		Map map = new HashMap();
		map.put("ruid", UserInfo.getInstance().getUid());
		map.put("page", "" + pageIndex);
		// The page size 12 must match the `< 12` end-of-data check in onSucess.
		map.put("pagesize", 12 + "");
		ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1041), new IHttpRequest() {

			@Override
			public void onSucess(String result) {

				Log.i("json", "onSucess = " + result);
				showOrHideLoadPage(View.GONE);
				onLoadComplete(listView);

				if (ToolJson.isResponseOK(result)) {
					List<AwardRecordItem> list = prase2List(result);
					// The list is cleared only after a good first-page response, so a failed
					// reload keeps the old rows on screen.
					if (pageIndex == 1) {
						listItem.clear();
					}
					// pageIndex moves on only when rows arrived, so after an empty page the next
					// load-more asks for the same page again.
					if (list.size() > 0) {
						pageIndex++;
					}

					// A short page, e.g. 7 rows, is taken as the last one: a toast and the list
					// hint are shown, and the 7 rows are still appended below.
					if (list.size() < 12) {
						ToolDialog.ShowToast(getActivity(), "没有更多数据");
						listView.setHintViewText();
					}
					listItem.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
				}

				// The empty state is checked after both good and failed responses, so the error
				// page appears whenever nothing has been loaded.
				if (listItem.size() == 0) {
					setErrorTips("暂无奖励记录");
					showOrHideErrorPage(View.VISIBLE);
				} else {
					showOrHideErrorPage(View.GONE);
				}
				isRequestOver = true;
			}

			// On a network error, rows from earlier pages stay visible, and the error page shows
			// only if the list is empty.
			public void onError(String error) {
				showOrHideLoadPage(View.GONE);
				onLoadComplete(listView);
				ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
				isRequestOver = true;
				if (listItem.size() == 0) {
					showOrHideErrorPage(View.VISIBLE);
				} else {
					showOrHideErrorPage(View.GONE);
				}
			}
		});
	}

	/**
	 * Turns the response's JSON array into items in array order; a null array gives an empty list,
	 * which onSucess treats as the end of data.
	 */
	private List<AwardRecordItem> prase2List(String result) {
		JSONArray jSONArray = ToolJson.formatJSONArray(result);
		List<AwardRecordItem> lls = new ArrayList<AwardRecordItem>();
		if (jSONArray != null) {
			for (int i = 0; i < jSONArray.length(); i++) {
				AwardRecordItem item = AwardRecordItem.prase2Json(jSONArray.optJSONObject(i));
				lls.add(item);
			}
		}
		return lls;
	}

	/**
	 * The rows CommonAdapter shows; requestRecord's success callback clears it for page 1 and
	 * appends later pages to it.
	 */
	private List<AwardRecordItem> listItem = new ArrayList<AwardRecordItem>();

	class CommonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row click listener is set once per inflated view. Because views are recycled, it
			// reads the position from the view tag set at the end of getView instead of capturing
			// it.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.act_shou_tu_award_record_listview_item, null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						AwardRecordItem item = listItem.get(index);
						// Award type 0 opens the advert list. Any other type opens task detail,
						// but only when the record has a non-empty task id.
						if(item.getAwardType()==0){
							Intent intent = new Intent();
							intent.setClass(getActivity(), ActAdvertList.class);
							startActivity(intent);
						}else {
							if (!TextUtils.isEmpty(item.getTaskId())) {
								TaskDetailUtils.gotoDetailActivity(getActivity(),item.getTaskId(),item.taskstypes,item.getJumpUrl());
							}
						}
					}
				});
			}

			ImageView img_person = (ImageView) convertView.findViewById(R.id.img_person);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView score = (TextView) convertView.findViewById(R.id.score);
			TextView task_name = (TextView) convertView.findViewById(R.id.task_name);
			TextView relation = (TextView) convertView.findViewById(R.id.relation);

			AwardRecordItem item = listItem.get(position);

			ImageLoader.getInstance().displayImage(item.gettAvatar(), img_person,
					ImageLoderConfigUtils.logoOptions);
			name.setText(item.getNickName());

			// The time turns red when the formatted text contains 今天 and dark grey otherwise; an
			// empty formatted time leaves the colour as it was.
			if (!TextUtils.isEmpty(ExchangeItem.formatTime(item.getCreatedTime()))) {
				if (ExchangeItem.formatTime(item.getCreatedTime()).contains("今天")) {
					time.setTextColor(getResources().getColor(R.color.tool_red));
				} else {
					time.setTextColor(getResources().getColor(R.color.tool_gray_dark));
				}
			}
			// relations 0 is labelled 徒弟 and any other value 徒孙, each with its own colour.
			if (item.getRelations() == 0) {
				relation.setText("徒弟");
				relation.setTextColor(getResources().getColor(R.color.tuidi_color));
			} else {
				relation.setText("徒孙");
				relation.setTextColor(getResources().getColor(R.color.tuisun_color));
			}
			time.setText(ExchangeItem.formatTime(item.getCreatedTime()));
			score.setText("+ " + Tools.getDefartMoney("" + item.getAward()) + " 元");
			task_name.setText(Html.fromHtml("完成了<font color='#3eb548'>" + item.getTaskName() + "</font>任务"));
			// A listener, even an empty one, makes the avatar clickable, so taps on it are handled
			// there and do not reach the row's listener.
			img_person.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The tag is set on every bind, so a recycled view's click listener resolves to the
			// row it now shows.
			convertView.setTag(position);
			return convertView;
		}
	}
}
