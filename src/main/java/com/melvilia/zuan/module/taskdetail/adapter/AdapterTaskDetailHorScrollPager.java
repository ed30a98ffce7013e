/*
 * Feeds a horizontal list of screenshots, one row per ItemImage, loading each URL with
 * ImageLoader. Rows reuse recycled views and show a play marker only on items that carry video
 * info.
 */
package com.melvilia.zuan.module.taskdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 任务详情里应用截图的横向列表；带视频的那张图上盖一个播放标记
 */
public class AdapterTaskDetailHorScrollPager extends BaseAdapter {
	/**
	 * Never null after construction, so getCount gives 0 for a null list passed in.
	 */
	private ArrayList<ItemImage> list;
	private LayoutInflater inflater;

	public AdapterTaskDetailHorScrollPager(Context context, ArrayList<ItemImage> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<>();
		}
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
		// The layout is inflated only when no recycled view is offered; otherwise the old row is
		// refilled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_task_detail_image, parent, false);
		}
		ItemImage item = list.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_pic);
		// The marker is set both ways on every bind because a recycled row may have shown it for
		// an earlier video item.
		ImageLoader.getInstance().displayImage(item.url, img, ImageLoderConfigUtils.loading_big);
		// 只有第一张图带视频信息
		convertView.findViewById(R.id.img_play).setVisibility(item.verdioinfo != null ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * 一张截图；verdioinfo不为空时点它播放视频
	 */
	public static class ItemImage {
		public String url;
		/**
		 * Null for plain screenshots; when set, the row shows the play marker.
		 */
		public ItemAppInfo.VideoInfo verdioinfo;

		public ItemImage(String url) {
			this.url = url;
		}
	}
}
