/*
 * Builds the list rows for a list of AdCreative ads. Each row is a horizontal strip: an icon, then
 * either a two-line title and summary or a detailed block with a file-size flag, a description, a
 * task tip, a points badge and a reward label. The view tree is built once per recycled row, and
 * its child views are kept in a RecommendViewHolder stored as the row's tag. Every call to getView
 * then resets the icon, loads the matching image through ImageLoader2 and rebinds the texts for
 * the ad at that position.
 */
package com.prirenia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenia.beans.AdCreative;
import com.prirenia.beans.ImageInfor;
import com.prirenia.util.cache.ImageLoader2;
import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.util.view.RoundDrawableBuilder;

import java.util.List;

public class RecommendAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * The ads are shown in list order. getView indexes this list directly by position, and
	 * getCount reports its size.
	 */
	private List<AdCreative> ads;
	private ImageLoader2 imageLoader;
	/**
	 * This picks the row layout. A value ending in "RecommonWall" gives the two-line layout, and
	 * any other value gives the detailed one. It is assigned only in the constructor, so every row
	 * an instance builds has the same shape and recycled rows always fit the current branch.
	 */
	private String listType;
	
	public RecommendAdapter(Context context,List<AdCreative> ads,String listType){
		this.context=context;
		this.ads = ads;
		imageLoader=new ImageLoader2();
		this.listType=listType;
	}
	
	public int getCount() {
		return ads.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayout;
		RecommendViewHolder viewHolder;
		
		// A new view tree is built only when the list offers no view to recycle. Later binds read
		// the children back from the holder in the tag.
		if (convertView == null) {
			linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			int padding =  DensityUtil2.dip2px(context,5);
            linearLayout.setPadding(padding, padding, padding, padding);   
			
			
		    // The icon starts with the asset placeholder so that a row shows something before any
		    // image load completes.
		    RecyclingImageView  iview = new RecyclingImageView (context);
		    int px = DensityUtil2.dip2px(context,48);
		    android.widget.AbsListView.LayoutParams ap = new AbsListView.LayoutParams(px,px);
			iview.setLayoutParams(ap);
			iview.setImageDrawable(AssetDrawables.fromAsset(context,"ad_empty_photo.png"));
			
			linearLayout.addView(iview);
			
			TextView recommonWallTitle =null;
			TextView recommonWallSubContent=null;
			
			TextView ad_titleTv = null;
			TextView ad_titleFlag = null;
			TextView ad_descrTv =null;
			TextView ad_pointsTv= null;
			TextView ad_openTv= null;
			TextView ad_tipTv= null;
			
			// This test must match the one in the binding step. This branch fills only icon, title
			// and detail in the holder, and leaves the other holder fields null.
			if(this.listType.endsWith("RecommonWall")){
				LinearLayout linearLayout2=new LinearLayout(context);
				linearLayout2.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				linearLayout2.setOrientation(LinearLayout.VERTICAL);
				linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout2.setPadding(DensityUtil2.dip2px(context, 15), 0, 0, 0);
				
				recommonWallTitle=new TextView(context);
				recommonWallTitle.setEms(10);
				recommonWallTitle.setSingleLine();
				recommonWallTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				recommonWallTitle.setTextColor(Color.BLACK);
				recommonWallTitle.setTypeface(null, Typeface.BOLD);
				
				recommonWallSubContent=new TextView(context);
				recommonWallSubContent.setEms(15);
				recommonWallSubContent.setSingleLine();
				recommonWallSubContent.setTextAppearance(context, android.R.style.TextAppearance_Small);
				recommonWallSubContent.setTextColor(Color.BLACK);
				
				linearLayout2.addView(recommonWallTitle);
				linearLayout2.addView(recommonWallSubContent);
				linearLayout.addView(linearLayout2);
				viewHolder = new RecommendViewHolder();
			    viewHolder.icon = iview;
			    viewHolder.title = recommonWallTitle;
			    viewHolder.detail = recommonWallSubContent;
			}else{
				RelativeLayout relativeLayout = new RelativeLayout(context);
				relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				ad_titleTv = new TextView(context);
				ad_titleTv.setSingleLine();
				// Ids 13 to 17 are used only to position siblings: the flag (16) sits right of the
				// title (13), the description (15) sits below the title, the tip (17) sits below
				// the description, and the reward label sits below the points badge (14).
				ad_titleTv.setId(13);
				ad_titleTv.setTextSize(15f);
				ad_titleTv.setTextColor(Color.BLACK);	
				ad_titleTv.setTypeface(null,Typeface.BOLD);
				
				RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutParams1.topMargin = DensityUtil2.dip2px(context,1);
				layoutParams1.leftMargin = DensityUtil2.dip2px(context,5);

				relativeLayout.addView(ad_titleTv, layoutParams1);		
				
				ad_titleFlag = new TextView(context);
				ad_titleFlag.setId(16);
				ad_titleFlag.setSingleLine();
				ad_titleFlag.setTextSize(14f);
				
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutParams3.addRule(RelativeLayout.RIGHT_OF, 13);
				layoutParams3.topMargin = DensityUtil2.dip2px(context,2);
				layoutParams3.leftMargin = DensityUtil2.dip2px(context,2);

				relativeLayout.addView(ad_titleFlag, layoutParams3);	
				
				ad_descrTv = new TextView(context);
				ad_descrTv.setEms(13);
				ad_descrTv.setId(15);
				ad_descrTv.setSingleLine();
				ad_descrTv.setTextSize(13f);
				ad_descrTv.setTextColor(Color.BLACK);
				
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutParams2.addRule(RelativeLayout.BELOW, 13);
				layoutParams2.topMargin = DensityUtil2.dip2px(context,3);
				layoutParams2.leftMargin = DensityUtil2.dip2px(context,5);
				relativeLayout.addView(ad_descrTv, layoutParams2);
				
				ad_tipTv = new TextView(context);
				ad_tipTv.setEms(13);
				ad_tipTv.setId(17);
				ad_tipTv.setSingleLine();
				ad_tipTv.setTextSize(13f);
				ad_tipTv.setTextColor(Color.parseColor("#FC9D03"));
				
				RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutParams12.addRule(RelativeLayout.BELOW, 15);
				layoutParams12.topMargin = DensityUtil2.dip2px(context,3);
				layoutParams12.leftMargin = DensityUtil2.dip2px(context,5);
				relativeLayout.addView(ad_tipTv, layoutParams12);
				
				
				ad_pointsTv = new TextView(context);
				ad_pointsTv.setId(14);
				ad_pointsTv.setTextSize(13f);
				ad_pointsTv.setTextColor(Color.WHITE);
				ad_pointsTv.setGravity(Gravity.CENTER);
				ad_pointsTv.setPadding(10, 0, 0, 0);
				
				RoundDrawableBuilder.build(Color.parseColor("#FC9D03"), 6);
				ad_pointsTv.setBackgroundDrawable(AssetDrawables.fromAsset(context, "bg.png"));
				
				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(DensityUtil2.dip2px(context, 50), DensityUtil2.dip2px(context, 19)));
				// -1 is RelativeLayout.TRUE. It pins the points badge to the right edge inside its
				// fixed-size box.
				layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				layoutParams4.topMargin = DensityUtil2.dip2px(context, 20);
				layoutParams4.rightMargin = DensityUtil2.dip2px(context,1);
				relativeLayout.addView(ad_pointsTv, layoutParams4);
				
				ad_openTv = new TextView(context);
				ad_openTv.setSingleLine();
				ad_openTv.setTextSize(10f);
				
				RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				layoutParams5.addRule(RelativeLayout.BELOW, 14);
				layoutParams5.rightMargin =  DensityUtil2.dip2px(context,3);
				layoutParams5.topMargin =  DensityUtil2.dip2px(context,2);
				relativeLayout.addView(ad_openTv, layoutParams5);
				
				linearLayout.addView(relativeLayout);
				
				viewHolder = new RecommendViewHolder();
				viewHolder.icon = iview;
				viewHolder.title = ad_titleTv;
				viewHolder.summary = ad_descrTv;
				viewHolder.detail = ad_pointsTv;
				viewHolder.reward = ad_openTv;
				viewHolder.fileSize = ad_titleFlag;
				viewHolder.taskTip = ad_tipTv;
			}
			// The holder travels with the view, so a recycled convertView hands back the same
			// child references.
			linearLayout.setTag(viewHolder);
		}else{
			linearLayout =  (LinearLayout)convertView;
			viewHolder = (RecommendViewHolder)linearLayout.getTag();
		}
		
		// The placeholder image and a null tag are reset first, because a recycled row still shows
		// the icon of the ad it displayed before.
		viewHolder.icon.setImageDrawable(AssetDrawables.fromAsset(context,"ad_empty_photo.png"));
		viewHolder.icon.setTag(null);
		// Only images whose width string ends in "72" are passed to the loader. For example, "72"
		// and "172" match but "144" does not. If several images match, display is called for each
		// one in list order.
		for(int i =0;i< this.ads.get(position).getImageList().size();i++){
			if(((ImageInfor) this.ads.get(position).getImageList().get(i)).getWidth().endsWith("72")){
				imageLoader.display(viewHolder.icon, ((ImageInfor) this.ads.get(position).getImageList().get(i)).getUrl(),AssetDrawables.fromAsset(context,"ad_empty_photo.png"));
			}
		}
		// The binding step repeats the build-time test, so it only touches the holder fields that
		// the chosen layout filled.
		if(this.listType.endsWith("RecommonWall")){
			viewHolder.title.setText(this.ads.get(position).getTitle());
			viewHolder.detail.setText(this.ads.get(position).getSummary());
		}else{
			viewHolder.title.setText(this.ads.get(position).getTitle());
			viewHolder.summary.setText(this.ads.get(position).getSummary());
			// The points badge shows the ad's points as plain text. The reward label below it gets
			// the same fixed text on every row.
			viewHolder.detail.setText(String.valueOf(this.ads.get(position).getPoints()));
			viewHolder.reward.setText("追加奖励");
			// The tip is set to "" when there is no first task or the task has no name. Without
			// this, a recycled row would keep an earlier ad's tip.
			if(this.ads.get(position).getFirstTask()!=null&&this.ads.get(position).getFirstTask().getTaskName()!=null){
				viewHolder.taskTip.setText(this.ads.get(position).getFirstTask().getTaskName());
			}else{
				viewHolder.taskTip.setText("");
			}
			// The flag shows the file size value followed by "M".
			viewHolder.fileSize.setText(String.valueOf(this.ads.get(position).getFileSize())+"M");
			
		}
		
		// Backgrounds alternate by parity: position 0 is #FFFFFF, position 1 is #F9F9F9, position
		// 2 is white again. The colour is set on every bind because recycled rows move between
		// positions.
		linearLayout.setBackgroundColor(Color.parseColor(position%2==0?"#FFFFFF":"#F9F9F9"));
		
		return linearLayout;
	}

}
