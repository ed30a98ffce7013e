/*
 * Binds a list of ItemHomeAppItem task entries to list rows, reusing row views through a
 * ViewHolder kept in each row's tag. getView inflates a row only when no recycled view is passed
 * in, then fills the logo, name, intro, reward, remaining-count label and received marker from the
 * item at that position. The list is held by reference, so whoever changes it must call
 * notifyDataSetChanged for the rows to refresh.
 */
package com.melvilia.zuan.module.tasklist.all;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.TaskViewUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdapterTaskItem extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Shared with the owner rather than copied; getCount and getView read it live, so changes show
     * after notifyDataSetChanged.
     */
    private ArrayList<ItemHomeAppItem> list;
    private Context context;
    private String attr;

    public AdapterTaskItem(ArrayList<ItemHomeAppItem> list, Context context,String attr) {
        this.list = list;
        this.context=context;
        // Built once from the context and reused for every row inflation.
        this.inflater = LayoutInflater.from(context);
        this.attr=attr;
    }

    @Override
    public int getCount() {
        // A null list would throw here, so the constructor must be given a real list.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row pays for inflation and findViewById; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root means the row's XML root layout params are not resolved
            // against the parent.
            convertView = inflater.inflate(R.layout.layout_shiwan_youxi_item,
                    null);
            holder.item_img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.item_text_name = (TextView) convertView
                    .findViewById(R.id.text_name);
            holder.item_tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.text_produ_1 = (TextView) convertView
                    .findViewById(R.id.text_produ_1);
			holder.tv_wuxiane = (TextView) convertView
					.findViewById(R.id.tv_wuxiane);
            holder.tv_size = (TextView) convertView
                    .findViewById(R.id.tv_size);
            holder.line_1 = (View) convertView
                    .findViewById(R.id.line_1);
            holder.alreadyFetchIv = (ImageView) convertView.findViewById(R.id.already_fetch_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ItemHomeAppItem item = list.get(position);
        // Every visibility is set explicitly on each bind because a recycled row keeps whatever
        // state its previous item left.
        holder.line_1.setVisibility(View.GONE);
        // The formatted bonus is wrapped as "+ " and "元"; if getDefartMoney returned "1.50", the
        // row would read "+ 1.50元".
        holder.item_tv_money.setText("+ " + Tools.getDefartMoney(item.bonus)
                + "元");
        ImageLoader.getInstance().displayImage(item.icon, holder.item_img_logo,
                ImageLoderConfigUtils.loading_big);

        holder.item_text_name.setText(item.name);
        holder.text_produ_1.setText(item.intro);
        // Null or empty remainder hides the label; otherwise it must be set VISIBLE again, since a
        // recycled row may have hidden it.
        if (!TextUtils.isEmpty(item.remainder)) {
           holder.tv_wuxiane.setText(""+item.remainder);
           holder.tv_wuxiane.setVisibility(View.VISIBLE);
        } else
            holder.tv_wuxiane.setVisibility(View.GONE);
        // The flow name is written but the view is then hidden, so it never shows.
        holder.tv_size.setText(item.getFlowName());
        holder.tv_size.setVisibility(View.GONE);
        // Only userReceive equal to 0 hides the marker; any other value shows it.
        if(item.userReceive == 0){
            holder.alreadyFetchIv.setVisibility(View.GONE);
        }else{
            holder.alreadyFetchIv.setVisibility(View.VISIBLE);
        }

        // Runs after the intro is set, so anything it writes to text_produ_1 comes after the intro
        // text.
        TaskViewUtils.initRemainingTime(holder.text_produ_1,item.countdown,item.remaining_time,item.partic_survey);
        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    public class ViewHolder {
        public ImageView item_img_logo;               //logo
        public TextView item_text_name;               //名字

        public TextView tv_shiwan;
        public TextView text_produ_1;
        public TextView text_pingjunjiangli;
        public TextView text_jiangli;
        public TextView item_tv_money;                   //奖励
        public TextView tv_wuxiane;
        public TextView tv_size;
        public TimeCountTextView tv_canyuzhong;
        public TextView text_yicanyu;
        public View laoyut_button;
        public View layout_canyuzhong;
        public View line_1;
        public TextView text_jiaobiao;
        private ImageView alreadyFetchIv;            //已完成标记图标
    }

}
