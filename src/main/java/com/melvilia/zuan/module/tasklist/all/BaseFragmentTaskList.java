/*
 * Abstract fragment that shows a paged task list from the server, with subclasses supplying the
 * category and attr sent in each request. The root view is built once and reused: later
 * onCreateView calls detach it from its old parent and return it. The first load, swipe-to-refresh
 * and the error panel's refresh button all call loadDate, which restarts at page 1, while pulling
 * at the list bottom calls loadMore for the next page. Every request goes through doPostDate,
 * whose isRequestOver guard allows one at a time, and its callbacks replace or append rows in the
 * list shared with AdapterTaskItem.
 */
package com.melvilia.zuan.module.tasklist.all;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.configure.Constants;
import org.xutils.common.util.DensityUtil;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.gettongji.ToolTJDB;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.DataResult;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.view.listview.PullListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.utils.HttpUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseFragmentTaskList extends BaseFragment {

	/**
	 * Must run after rootView is inflated; showError and the response callbacks use these views.
	 */
	private void initLoading() {
		network_error_layout = rootView.findViewById(R.id.layout_error);
		refresh = (TextView) rootView.findViewById(R.id.refresh);
		tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry restarts from page 1.
				loadDate();
			}
		});
	}


	private View network_error_layout;
	private TextView refresh, tv_tips;
	private PullListView pullListView;
	private AdapterTaskItem adapter;
	/**
	 * The same instance is handed to the adapter and never reassigned, so clearing or appending
	 * here is what the list view shows.
	 */
	private ArrayList<ItemHomeAppItem> list = new ArrayList<>();
	/**
	 * Next page to request; it advances only after a non-empty page, e.g. page 1 returning rows
	 * makes it 2.
	 */
	private int pageCurrent = 1;
	/**
	 * False from the moment doPostDate sends until either callback returns.
	 */
	private boolean isRequestOver = true;
	private LayoutInflater inflate;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Stays "0" until the first successful response; passed on with each item click.
	 */
	public String invitation_status = "0";
	public String invitation_tips = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		inflate=LayoutInflater.from(getActivity());

		// Order matters: initListview creates pullListView and the adapter before loadDate,
		// because the response callbacks call both.
		if (rootView == null) {
			LD.i("xxx", "onCreateView:"+getClass().getName());
			rootView = inflate.inflate(R.layout.fragment_task_list, null);
			initLoading();
			initListview();
			initView();
			loadDate();
		} else {
			// A view can have only one parent, so the cached root is detached before the container
			// adds it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	public void initView(){
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		//设置刷新时动画的颜色，可以设置4个
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDate();
			}
		});
		swipeRefreshLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(30));
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// The spinner starts on for the first load; the callbacks turn it off.
		swipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onResume() {
		LD.i("xxx", "onresume:"+getClass().getName());


		super.onResume();
	}

	/**
	 * Resets paging and empties the shared list, notifying the adapter so the rows disappear at
	 * once.
	 */
	public void clearDate(){
		pageCurrent = 1;
		if (list != null) {
			list.clear();
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	public void loadDate(){
		// Ignored while a request is pending, so a refresh cannot reset the page under an
		// in-flight load-more.
		if (!isRequestOver) {
			return;
		}
		// Old rows stay until the page-1 response arrives and clears them.
		pageCurrent = 1;
		doPostDate();
	}

	private void doPostDate() {
		if (!isRequestOver) {
			return;
		}

		// Set before posting so repeated triggers are dropped until a callback resets it.
		isRequestOver = false;
		HashMap<String, String> map = new HashMap<>();
		map.put("auth", UserInfo.getInstance().getAuth());
		map.put("type", "0");
		map.put("page", pageCurrent + "");
		map.put("pagesize", "10");
		map.put("attr", getAttr());
		map.put("category", getCategory());
		map.put("phonename", ToolMobile.getPhoneName());
		map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

		// With category "c", attr "a" and page 2, the event tag is "c_more_a_2".
		ToolTJDB.onEventTag(getActivity(), getCategory() + "_more_"+getAttr()+"_" + pageCurrent, UserInfo.getInstance().getUid());
		ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1056), new IHttpRequest() {

			@Override
			public void onSucess(String json) {
				// Both callbacks release the guard first and stop both loading indicators.
				isRequestOver = true;
				if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				pullListView.stopLoadMore();
				if (JSONUtils.isResponseOK(json)) {
					JSONObject jsonObject = JSONUtils.formatJSONObject(json);
					// optString yields an empty string when the key is absent, so a response
					// without it replaces the default "0".
					invitation_tips = jsonObject.optString("invitation_tips");
					invitation_status = jsonObject.optString("invitation_status");

					DataResult<List<ItemHomeAppItem>> dataResult = null;

					// A parse failure is caught and leaves dataResult null, which falls into the
					// no-data branch.
					try {
						dataResult = new Gson().fromJson(json,
								new TypeToken<DataResult<List<ItemHomeAppItem>>>() {
								}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (dataResult != null && dataResult.getData() != null && dataResult.getData().size() != 0) {
						// Page 1 replaces the rows; later pages append.
						if (pageCurrent == 1) {
							list.clear();
						}

						pageCurrent++;
						list.addAll(dataResult.getData());
						adapter.notifyDataSetChanged();
						missLoading();
					} else {
						// An empty parsed page 1 means the server has no tasks, so the list is
						// cleared; if parsing failed, the old rows are kept.
						if (pageCurrent == 1 && dataResult != null) {
							list.clear();
							adapter.notifyDataSetChanged();
						}
						ToolDialog.ShowToast(getActivity(), "没有更多数据了");
					}
				} else {
					ToolDialog.ShowToast(getActivity(), JSONUtils.getMessage(json));
				}
				// The error panel appears only when there is nothing to show, whether the request
				// failed or the list is empty.
				if (list.size() == 0) {
					showError();
				}
			}

			@Override
			public void onError(String error) {
				isRequestOver = true;
				if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				pullListView.stopLoadMore();
				ToolDialog.ShowToast(getActivity(), error);
				if (list.size() == 0) {
					showError();
				}
			}
		});
	}


	private void initListview() {
		pullListView = (PullListView) rootView.findViewById(R.id.listview);
		adapter = new AdapterTaskItem(list, getActivity(),getAttr());
		pullListView.setAdapter(adapter);
		pullListView.setmEnablePullLoad(true);
		// Pull-to-load at the bottom calls loadMore, which keeps the current page number.
		pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMore();
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the data range are ignored.
				if(position>=0 && position < list.size()){
					TaskUtils.OnItemHallClick(list.get(position), getActivity(),invitation_status,invitation_tips);
				}
			}
		});
	}

	private void loadMore() {
		doPostDate();
	}

	private void showLoading() {
		network_error_layout.setVisibility(View.GONE);
	}

	/**
	 * Shows the panel along with its refresh button and tip text.
	 */
	public void showError() {
		network_error_layout.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		tv_tips.setVisibility(View.VISIBLE);
	}

	private void missLoading() {
		network_error_layout.setVisibility(View.GONE);
	}

	private void showNoData() {
		network_error_layout.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);
		tv_tips.setVisibility(View.VISIBLE);
		tv_tips.setText("暂无任务记录");
	}

	/**
	 * Sent as the request's category and used in the analytics event tag.
	 */
	public abstract String getCategory();

	/**
	 * Sent as the request's attr and passed to the adapter.
	 */
	public abstract String getAttr();
}
