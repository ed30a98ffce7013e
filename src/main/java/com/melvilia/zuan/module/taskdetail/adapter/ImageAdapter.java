/*
 * Feeds a grid of example images from a list of URLs, inflating the cell layout only when no
 * recycled view is offered and loading each URL into it with ImageLoader. A null list is replaced
 * by an empty one, so the grid is simply empty.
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
 * 131任务第三步的示例图宫格
 */
public class ImageAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater inflater;

	public ImageAdapter(Context context, ArrayList<String> list) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_task_detail_grid_image, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_pic);
		// Each bind loads the URL for this position into the recycled ImageView, so a reused cell
		// is given its new image instead of keeping the old one.
		ImageLoader.getInstance().displayImage(list.get(position), img, ImageLoderConfigUtils.loading_big);
		return convertView;
	}
}
