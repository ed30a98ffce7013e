/*
 * Inflates one task-record row and caches its child views in a ViewHolder stored as the view's
 * tag, which the record list adapter reads back when it reuses the row.
 */
package com.melvilia.zuan.module.me.taskgetrecordlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.zuan.R;

public class ViewHolderUtilsRecodlist {
    /**
     * Holds the row's child views so that binding avoids repeated findViewById lookups; initView
     * fills every field.
     */
    public static class ViewHolder {
        public ImageView item_img_logo;
        public TextView  item_text_name;
        public TextView item_tv_money;
        public TextView text_produ;
        public TextView text_produ_1;
        public TextView tv_wuxiane;
        public TextView tv_size;
        public ImageView  img_tips;
        public TextView btn_ok;

    }
    public static View initView(LayoutInflater layoutInflater, Context context) {
        ViewHolder holder = new ViewHolder();
        // Inflated with no parent, so the row is not attached here; the list view attaches it when
        // it is returned from getView.
        View         view   = layoutInflater.inflate(R.layout.layout_shiwan_youxi_item_record, null);
        // The line_1 view is hidden in every row built here.
        view.findViewById(R.id.line_1).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        holder.item_img_logo = (ImageView) view.findViewById(R.id.img_logo);
        holder.item_text_name = (TextView) view.findViewById(R.id.text_name);
        holder.item_tv_money = (TextView) view.findViewById(R.id.tv_money);
        holder.text_produ = (TextView) view.findViewById(R.id.text_produ);
        holder.text_produ_1 = (TextView) view.findViewById(R.id.text_produ_1);
        holder.tv_wuxiane = (TextView) view.findViewById(R.id.tv_wuxiane);
        holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
        holder.img_tips = (ImageView) view.findViewById(R.id.img_tips);
        holder.btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        // The adapter casts this tag back to ViewHolder, so each view it is given must come from
        // this method.
        view.setTag(holder);
        return view;
    }
}
