/*
 * Shows a list of screenshot URLs as image cells created in code, loading each URL with
 * ImageLoader. New cells are 400 pixels high and full width; the height is raw pixels, not dp, so
 * it looks smaller on denser screens. A recycled cell is reused and only its image is replaced.
 */
package com.melvilia.zuan.module.taskhall.advert.youmi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 积分墙详情页的应用截图
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> listUrl;

    public GridViewAdapter(Context context, ArrayList<String> listUrl) {
        this.context = context;
        this.listUrl = listUrl;
    }

    @Override
    public int getCount() {
        return listUrl.size();
    }

    @Override
    public String getItem(int position) {
        return listUrl.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            // CENTER_CROP fills the fixed cell and trims whatever overflows the image's aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage(getItem(position), imageView, ImageLoderConfigUtils.loading_big);
        return imageView;
    }
}
