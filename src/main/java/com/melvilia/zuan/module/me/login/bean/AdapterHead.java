/*
 * Grid adapter that shows avatar images in square cells, each one third of the screen width, and
 * tracks one selected cell. Calling notifyDataSetChanged pads the list with empty-url Head entries
 * until it holds nine, so every refresh leaves at least nine cells. setItemOnClick marks only the
 * Head at the given index as selected and then refreshes. getImageUrl returns that Head's url, or
 * an empty string before any selection.
 */
package com.melvilia.zuan.module.me.login.bean;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdapterHead extends BaseAdapter{
	
	private List<Head> list;
	private Context context;
	private LayoutInflater inflater;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Index of the selected Head; -1 means nothing selected, which getImageUrl checks before
	 * indexing the list.
	 */
	public int position=-1;
	
	public AdapterHead(List<Head>list,Context context){
		// A null list becomes an empty ArrayList so size() and add() work; a non-null list is
		// kept, and padding changes it in place.
		this.list = list==null?new ArrayList<Head>():list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Cell width for three columns, e.g. a 1080 px screen gives 360 px; the height copies it
		// so cells are square.
		this.itemWidth = Tools.getScreenWidth(context)/3;
		itemHeight = itemWidth;
	}

	@Override
	public void notifyDataSetChanged() {
		Log.i("xx","notifyDataSetChanged");
		while(list.size()<9){
			// Padding ids are 1-based slot numbers, e.g. a list of 7 gains ids 8 and 9.
			Head head = new Head("",list.size()+1);
			list.add(head);
		}
		super.notifyDataSetChanged();
	}
	
	public void setItemOnClick(int position){
		this.position = position;
		for(int i=0;i<list.size();i++){
			Head head = list.get(i);
			if(i==position){
				head.isSelect = true;
			}else{
				head.isSelect = false;
			}
		}
		notifyDataSetChanged();
	}
	
	public String getImageUrl(){
		if(position==-1){
			return "";
		}
		// position must be a valid index into list here.
		return list.get(position).url;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_gridview, null);
			// Only newly inflated cells get these fixed params; recycled views keep the ones set
			// here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth,itemHeight));
			holder = new ViewHolder();
			holder.img_head = (ImageView)convertView.findViewById(R.id.img_head);
			holder.img_bg = (ImageView)convertView.findViewById(R.id.img_bg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Head head = list.get(position);
		// The selected cell gets the bordered circle background, every other cell the plain one.
		if(head.isSelect){
			holder.img_bg.setImageResource(R.drawable.rang_circle_border);
		}else{
			holder.img_bg.setImageResource(R.drawable.rang_circle);
		}
		ImageLoader.getInstance().displayImage(head.url, holder.img_head, ImageLoderConfigUtils.logoOptions);
		
		return convertView;
	}
	

	
	
	class ViewHolder{
		public ImageView img_head,img_bg;
	}

}
