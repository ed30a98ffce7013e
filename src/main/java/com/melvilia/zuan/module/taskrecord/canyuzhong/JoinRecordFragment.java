/*
 * Shows a paged list of task records fetched from the server, with swipe-to-refresh and
 * pull-to-load-more. onCreateView inflates the root view once and reads the hosting activity's
 * "type" extra. It then sets up the list and the retry action, and loadDate starts the first
 * request. doPostDate posts auth, page, pagesize and type; its callback clears the shared list
 * when page 1 comes back, appends the parsed Item rows and advances pageCurrent. MyAdapter renders
 * each Item from that same list and picks the row's badge, button and click target from the item's
 * attribute.
 */
package com.melvilia.zuan.module.taskrecord.canyuzhong;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.listview.PullListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc listview展示数据列表界面
 */
public class JoinRecordFragment extends BaseFragment {
	private TextView title_text;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ImageView title_middle_img;
	private PullListView pullListView;
	private BaseAdapter adapter;
	private ArrayList<Item> list = new ArrayList<Item>();
	/**
	 * List type sent with every request; replaced by the intent extra "type" in onCreateView,
	 * falling back to "-1" when that extra is missing or empty.
	 */
	private String type = "-1";
	/**
	 * Set from "count" in each status-0 reply; a value of 0 turns the request into the error page.
	 */
	private int count = 0; // 总的条数
	private int pageCount = 1;//总的页数
	/**
	 * Next page to request, starting at 1; the success callback increments it, and the swipe
	 * refresh and loadDate reset it to 1.
	 */
	private int pageCurrent = 1;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Setup and the first load run only when rootView is still null; later calls detach the
		// cached view from its old parent first, because an Android view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.act_record_list_task, container, false);
			type = getActivity().getIntent().getStringExtra("type");
			if (TextUtils.isEmpty(type)) {
				type = "-1";
			}
			// Registers the retry action before the first load, so an error page shown by that
			// load can rerun loadDate.
			initLoading();
			initListview();
			loadDate();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	
	
	private void initListview() {
		TitleBarManager.newInstance(getActivity()).setRootView(rootView)
				.setTitleBarVisible(View.GONE);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		pullListView = (PullListView) rootView.findViewById(R.id.listview);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.sky_blue);
		adapter = new MyAdapter();
		pullListView.setAdapter(adapter);
		pullListView.setmEnablePullLoad(true);
		// The list's own pull-load gesture requests pageCurrent as it stands, so the reply's rows
		// are appended after the existing ones.
		pullListView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadMore();
					}
				});
		pullListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Resets to page 1 without clearing the list; old rows stay visible until the page-1 reply
		// arrives and the callback clears them, and an onError reply keeps them.
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageCurrent = 1;
						doPostDate();
					}
				});
	}

	// 加载更多
	private void loadMore() {
		doPostDate();
	}

	/**
	 * Unlike the swipe refresh, this empties the list and shows the loading page at once; it
	 * serves both the first load and the retry action.
	 */
	public void loadDate() {
		pageCurrent = 1;
		list.clear();
		showLoadingPage();
		doPostDate();
	}

	/**
	 * With pageCurrent 2 and type "-1", the request carries page=2, pagesize=10, type=-1 plus the
	 * user's auth value.
	 */
	private void doPostDate() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth",UserInfo.getInstance().getAuth());
		params.put("page", pageCurrent + "");//页数
		params.put("pagesize", "10");//每页多少条数据
		params.put("type", type);// 传那种类型的列表

		ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1046), new IHttpRequest() {
			@Override
			public void onSucess(String string) {
				// The reply can arrive after the view or activity is gone; returning here avoids
				// touching views that no longer exist.
				if (pullListView == null || getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				hideSuccessPage();
				pullListView.stopLoadMore();
				try {
					JSONObject json = new JSONObject(string);
					int status = json.optInt("status", -1);
					// Page 1 clears the list whatever the status, so a rejected refresh ends on
					// the error page with no rows.
					if (pageCurrent == 1) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					if (status == 0) {
						// The page number only advances on status 0 once the page has parsed, so
						// after a failed or rejected reply the next load-more asks for the same
						// page again.
						pageCount=json.optInt("pageCount",0);
						count = json.optInt("count",0);//记录下总条数
						// A zero count is treated as an empty result: the error page is shown, and
						// pageCurrent still advances.
						if(count==0){
							pageCurrent++;
							showErrorPage();
							return;
						}
						// optString returns an empty string when "data" is absent, which is
						// reported as "nothing more" instead of parsed.
						if (TextUtils.isEmpty(json.optString("data"))) {
							pageCurrent++;
							ToolDialog.ShowToast(getActivity(), "没有更多了");
							return;
						}
						JSONArray data = json.optJSONArray("data");
						ArrayList<Item> items = new ArrayList<Item>();
						// For example, a page-2 reply with 10 elements grows the list from 10 to
						// 20 rows and leaves pageCurrent at 3.
						for (int i = 0; i < data.length(); i++) {
							Item key = (Item) ToolJson.JsonStringTObject(data.optString(i), Item.class);
							items.add(key);
						}
						pageCurrent++;
						list.addAll(items);
						adapter.notifyDataSetChanged();
					} else {
						// getString throws when "message" is absent, which sends control to the
						// catch block and its parse-failure toast.
						ToolDialog.ShowToast(getActivity(), json.getString("message"));
						if (pageCurrent == 1) {
							showErrorPage();
						} else {
							pullListView.stopLoadMore();
						}
					}
				} catch (Exception e) {
					ToolDialog.ShowToast(getActivity(), "解析服务器数据失败");
					e.printStackTrace();
					if (pageCurrent == 1) {
						showErrorPage();
					} else {
						pullListView.stopLoadMore();
					}
				}
			}

			@Override
			public void onError(String string) {
				if (pullListView == null || getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				pullListView.stopLoadMore();
				ToolDialog.ShowToast(getActivity(), string);
				// A network error shows the error page only when no rows are loaded; otherwise the
				// rows already shown are kept.
				if (list.size() == 0) {
					showErrorPage();
				}
			}
		});
	}


	/**
	 * Row model built by ToolJson from each element of the reply's data array; the adapter reads
	 * its fields directly.
	 */
	class Item {
		private String id;
		private String name;
		private int category_id;
		private String attribute;
		private String category_name;
		private String created;
		private String updated;
		private String bonus;
		private String icon;
		private String cover;
		private String intro;
		private String attribute_time;
		private String attribute_end;// 该任务的下线  过期
		/**
		 * Matched case-sensitively against "Android" and "IOS" to show the platform icons.
		 */
		private ArrayList<String> device;//设备
		public String partic_survey;
		public String jumpUrl;
		public String taskstypes;
	} 

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Item getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when the list is cleared or reordered.
			return position;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item;
			// Child views are looked up once per inflated row and kept in the tag; recycled rows
			// reuse that holder, so every view state below must be set for each row.
			if (convertView == null) {
				convertView = LayoutInflater.from(JoinRecordFragment.this.getActivity()).inflate(
						R.layout.item_listview_task_record_new, null);
				item = new ViewHolder();
				item.root_layout = (RelativeLayout) convertView
						.findViewById(R.id.root_layout);
				item.text_name = (TextView) convertView
						.findViewById(R.id.text_name);
				item.text_produ = (TextView) convertView
						.findViewById(R.id.text_produ);
				item.text_produ_1 = (TextView) convertView
						.findViewById(R.id.text_produ_1);
				item.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				item.tv_shiwan = (TextView) convertView
						.findViewById(R.id.tv_shiwan);
				item.img_android = (ImageView) convertView
						.findViewById(R.id.img_android);
				item.img_mac = (ImageView) convertView
						.findViewById(R.id.img_mac);
				item.img_logo = (ImageView) convertView
						.findViewById(R.id.img_logo);
				item.img_tips = (ImageView) convertView
						.findViewById(R.id.img_tips);
				item.btn_ok = (TextView) convertView
						.findViewById(R.id.btn_ok);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			final Item keyentity = list.get(position);
			
			
			ArrayList<String> device=keyentity.device;
			// Both icons are hidden first so a recycled row does not keep icons from the item it
			// showed before.
			item.img_android.setVisibility(View.GONE);
			item.img_mac.setVisibility(View.GONE);
			if (device != null) {
				if (device.contains("Android")) {
					item.img_android.setVisibility(View.VISIBLE);
				}
				if (device.contains("IOS")) {
					item.img_mac.setVisibility(View.VISIBLE);
				}
			}
			//布局图片
			ImageLoader.getInstance().displayImage(keyentity.icon,
					item.img_logo, ImageLoderConfigUtils.newOptions(R.drawable.loading_big));
			item.text_name.setText(keyentity.name);
			item.text_produ.setText(keyentity.intro);
			// An expiry date, when present, takes the place of partic_survey; otherwise
			// partic_survey is rendered as HTML, with null shown as empty text.
			if (TextUtils.isEmpty(keyentity.attribute_end)) {
				item.text_produ_1.setText(Html.fromHtml(keyentity.partic_survey == null ? "" : keyentity.partic_survey));
			}else{
				item.text_produ_1.setText("有效期至 " + keyentity.attribute_end);
			}
			
			initattribute(keyentity,item);
			initcategory(keyentity,item);
			
			// The bonus is formatted by Tools.getDefartMoney and shown with a leading "+ " and a
			// trailing 元.
			item.tv_money.setText("+ "
					+ Tools.getDefartMoney(keyentity.bonus) + "元");
			return convertView;
		}

		
		private void initcategory(Item keyentity, ViewHolder item2) {
			item2.tv_shiwan.setText(keyentity.category_name);
		}
		
		private void initattribute(final Item keyentity, ViewHolder item) {
			// An empty attribute hides the tip image and button and removes the click handler,
			// so the row keeps nothing from what the view had before.
			if (TextUtils.isEmpty(keyentity.attribute)) {
				item.img_tips.setVisibility(View.INVISIBLE);
				item.btn_ok.setVisibility(View.INVISIBLE);
				item.root_layout.setOnClickListener(null);
				item.root_layout.setClickable(false);
				return;
			}
			item.img_tips.setVisibility(View.VISIBLE);
			item.btn_ok.setVisibility(View.VISIBLE);
			item.root_layout.setClickable(true);
			// 0 正在进行中  1 完成 2 过期 3 关闭 
			if (keyentity.attribute.equals("0")) {
				item.img_tips.setImageResource(R.drawable.tips_weiwancheng);
				item.btn_ok.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
				item.btn_ok.setText("继续");
			} else if (keyentity.attribute.equals("1")) {
				item.img_tips.setImageResource(R.drawable.tips_yiwancheng);
				item.btn_ok.setBackgroundResource(R.drawable.tool_bg_gray_circle);
				item.btn_ok.setText("已完成");
			} else if (keyentity.attribute.equals("2")) {
				item.img_tips.setImageResource(R.drawable.tips_yiguoqi);
				item.btn_ok.setBackgroundResource(R.drawable.tool_bg_gray_circle);
				item.btn_ok.setText("已过期");
			} else if (keyentity.attribute.equals("3")) {
				item.img_tips.setImageResource(R.drawable.tips_yiguanbi);
				item.btn_ok.setBackgroundResource(R.drawable.tool_bg_gray_circle);
				item.btn_ok.setText("已关闭");
			}
			// Any row with a non-empty attribute, whatever its status, opens the item's jumpUrl
			// through PageJumpUtils when tapped.
			item.root_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PageJumpUtils.jumpByUrl(getActivity(), keyentity.jumpUrl);
				}
			});
		}

		/**
		 * Holds the child views found in getView so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public RelativeLayout root_layout;
			public TextView text_name;
			public TextView text_produ;
			public TextView text_produ_1;
			public TextView tv_money;
			public TextView tv_shiwan;
			public ImageView img_android;
			public ImageView img_mac;
			public ImageView img_logo;
			public ImageView img_tips;
			public TextView btn_ok;
			public View line1;
			public View line2;
		}
	};


	/**
	 * Hands the base-class refresh method a listener that reruns loadDate, which clears the list
	 * and starts again from page 1.
	 */
	private void initLoading() {
		refresh(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDate();
			}
		});
	}
}
