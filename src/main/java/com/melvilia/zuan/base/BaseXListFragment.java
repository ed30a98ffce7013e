/*
 * Fragment that builds its list screen once and reuses it. The first onCreateView inflates the
 * layout, hides the loading and error views, fills list with four sample status codes and attaches
 * an adapter with pull refresh and load-more turned off. Later calls detach the cached root from
 * any old parent and return it again, while the adapter turns each status string into a row's
 * button label, background and tip image.
 */
package com.melvilia.zuan.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseXListFragment extends Fragment {

	/**
	 * Saved on each onCreateView and used by MyAdapter to inflate rows, so it must be set before
	 * the list draws.
	 */
	public LayoutInflater inflater;
	public BaseAdapter adapter;
	/**
	 * Backing data for MyAdapter, one row per entry; entries must be non-null since getView calls
	 * equals on them, and duplicates give repeated rows.
	 */
	public List<String> list = new ArrayList<>();

	class MyAdapter extends BaseAdapter {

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
			ViewHolder holder;
			// Rows are recycled: a new row stores its ViewHolder in the tag, and a reused row
			// reads it back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_task_record, null);
				holder = new ViewHolder();
				holder.btnOk = (Button) convertView.findViewById(R.id.btn_ok);
				holder.imgTips = (ImageView) convertView.findViewById(R.id.img_tips);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String status = list.get(position);

			// "1" gives a blue button and no tip image; "2" shows tips_weiwancheng on gray; any
			// other value, such as "3", shows tips_yiwancheng on gray.
			if (status.equals("1")) {
				holder.btnOk.setText("继续");
				holder.imgTips.setVisibility(View.GONE);
				holder.btnOk.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);

			} else if (status.equals("2")) {
				holder.btnOk.setText("过期");
				holder.imgTips.setVisibility(View.VISIBLE);
				holder.imgTips.setImageResource(R.drawable.tips_weiwancheng);

				holder.btnOk.setBackgroundResource(R.drawable.tool_btn_6_gray);


			} else {
				holder.btnOk.setText("完成");
				holder.imgTips.setVisibility(View.VISIBLE);
				holder.imgTips.setImageResource(R.drawable.tips_yiwancheng);
				holder.btnOk.setBackgroundResource(R.drawable.tool_btn_6_gray);
			}
			return convertView;
		}

		class ViewHolder {
			private Button btnOk;
			private ImageView imgTips;

		}

	}


	/**
	 * Runs only when root is first built, so recreating the view does not append the four entries
	 * again.
	 */
	public void initData() {
		list.add("1");
		list.add("2");
		list.add("3");
		list.add("3");

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater = inflater;
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_xlist, null);
			listView = (XListView) root.findViewById(R.id.listview);
			initLoadingView();
			initData();
			initXListView();

		}
		// A View may have only one parent, so the cached root is removed from its previous
		// container before being returned for reattachment.
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}
		return root;
	}

	public View root;

	public XListView listView;

	public void initXListView() {
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
	}

	public void loadFirstPage() {

	}

	public View layoutError;
	public View layoutLoading;
	public TextView refresh;


	/**
	 * Expects fragment_xlist to contain layout_error, layout_loading and refresh; both state views
	 * start hidden.
	 */
	public void initLoadingView() {
		layoutError = root.findViewById(R.id.layout_error);
		layoutLoading = root.findViewById(R.id.layout_loading);
		refresh = (TextView) root.findViewById(R.id.refresh);
		layoutLoading.setVisibility(View.GONE);
		layoutError.setVisibility(View.GONE);
	}

	public void showLoading() {
		layoutError.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.VISIBLE);
	}

	public void showError() {
		layoutError.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.GONE);
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}
}
