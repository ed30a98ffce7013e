/*
 * Binds task-record rows for a list. Each ItemHomeAppItem in the shared list becomes one row,
 * built from a cached ViewHolder, with its icon loaded through ImageLoader, its name, its
 * category, a flow label and its bonus. The status text decides between two layouts: a refused row
 * shows the refusal money, the reason view and the status image, and any other row shows the money
 * and the HTML-formatted status. The list is held by reference, so the owner changes it and then
 * calls notifyDataSetChanged. A listener given to setOnItemClickListener receives clicks on the
 * refusal reason view.
 */
package com.melvilia.zuan.module.taskrecord.all;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class AdapterTaskItem extends BaseAdapter {
    /**
     * The same list object the caller passed in; nothing here copies it, so getCount and getView
     * reflect the caller's latest changes.
     */
    private ArrayList<ItemHomeAppItem> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read at click time, so it may be set after the adapter is attached; while it is null, reason
     * clicks do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    public AdapterTaskItem(ArrayList<ItemHomeAppItem> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row inflates the layout once and keeps its views in a ViewHolder stored as the
        // tag; a recycled row takes that tag instead of calling findViewById again.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_shiwan_youxi_item, null);
            viewHolder.item_img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.item_text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.item_tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.text_produ_1 = (TextView) convertView.findViewById(R.id.text_produ_1);
            viewHolder.tv_wuxiane = (TextView) convertView.findViewById(R.id.tv_wuxiane);
            viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.refuseMoneyTv = (TextView) convertView.findViewById(R.id.tv_refuse_money_show);
            viewHolder.refuseCheckTv = (TextView) convertView.findViewById(R.id.tv_refuse_check_reson);
            viewHolder.refuseStatusTv = (ImageView) convertView.findViewById(R.id.tv_refuse_status);
            viewHolder.line = convertView.findViewById(R.id.line_top);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ItemHomeAppItem item = list.get(position);
        ImageLoader.getInstance().displayImage(item.icon, viewHolder.item_img_logo,
                ImageLoderConfigUtils.loading_big);
        viewHolder.item_text_name.setText(item.name);
        viewHolder.text_produ_1.setText(item.intro);
        viewHolder.tv_wuxiane.setText(item.getCategory_name());
        viewHolder.tv_size.setText(item.getFlowName());
        // The label chosen here replaces the text from getFlowName: a flow_attribute of 0 or less
        // gives the first label, exactly 1 gives the second, and anything higher, such as 2, gives
        // the third.
        if (item.flow_attribute <= 0) {
            viewHolder.tv_size.setText("试玩");
        } else if (item.flow_attribute == 1) {
            viewHolder.tv_size.setText("上传截图");
        } else {
            viewHolder.tv_size.setText("提交任务");
        }
        viewHolder.tv_size.setVisibility(View.VISIBLE);
        viewHolder.text_produ_1.setText(item.flowname);
        viewHolder.line.setVisibility(View.GONE);
        // A missing status shows as empty text; contains below never sees null.
        if (item.status == null) {
            item.status = "";
        }
        // Both branches set every view's visibility because a recycled row keeps whatever state
        // its previous item left. A refused row moves the bonus into its own view and hides the
        // normal money and status.
        if (item.status.contains("已拒绝")) {
            viewHolder.refuseMoneyTv.setVisibility(View.VISIBLE);
            viewHolder.refuseCheckTv.setVisibility(View.VISIBLE);
            viewHolder.refuseStatusTv.setVisibility(View.VISIBLE);
            viewHolder.refuseMoneyTv.setText("+ " + Tools.getDefartMoney(item.bonus) + "元");
            viewHolder.tv_status.setVisibility(View.GONE);
            viewHolder.item_tv_money.setVisibility(View.GONE);
        } else {
            viewHolder.refuseMoneyTv.setVisibility(View.GONE);
            viewHolder.refuseCheckTv.setVisibility(View.GONE);
            viewHolder.refuseStatusTv.setVisibility(View.GONE);
            viewHolder.item_tv_money.setText("+ " + Tools.getDefartMoney(item.bonus) + "元");
            viewHolder.tv_status.setText(Html.fromHtml(item.status));
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.item_tv_money.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind so that the captured position matches the row's
        // current item. The callback gets a null parent, a null view and id 0, so only the
        // position carries meaning.
        viewHolder.refuseCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, null, position, 0);
                }

            }
        });
        return convertView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    class ViewHolder {
        public ImageView item_img_logo;
        public TextView item_text_name;
        public TextView item_tv_money;
        public TextView text_produ_1;
        public TextView tv_wuxiane;
        public TextView tv_size;
        public TextView tv_status;
        public TextView refuseMoneyTv;
        public TextView refuseCheckTv;
        public ImageView refuseStatusTv;
        public View line;
    }
}
