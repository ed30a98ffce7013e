/*
 * Holds the view references of one app row in a download list, so an adapter can look them up once
 * and reuse them. It has no logic, and its public fields stay null until assigned.
 */
package com.melvilia.tool.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 
 * 优化adpter展示类
 */
public class DownloadViewHolder {
	public ImageView logo;
	public TextView name;
	public TextView role;
	public TextView size;
	public TextView downloadNum;
	public TextView oneWord;
	public TextView button;
	public TextView waitForInstall;//等待安装
	public TextView speed;
	public TextView currentSize;//当前已下载大小
	public TextView totalSize;//文件大小
	public TextView hot;//热度
	public View progressLayout;//进度条的布局
	public ProgressBar progressBar;
	public ImageView banner;
	public ImageView videoImg;
	public ImageView gift;
	public View oneWordLayout;//一句话描述以及其布局
	public ImageView delete;//删除
	public ImageView hotIcon;//热度的icon
}
