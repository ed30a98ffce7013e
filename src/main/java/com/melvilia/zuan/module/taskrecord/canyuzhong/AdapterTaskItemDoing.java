/*
 * Feeds a pinned-section list with one flat list holding two kinds of row: header rows, which are
 * pinned and show a date and a total, and task rows, which show an icon, name, bonus and action
 * label. getItemViewType reads each row's PINNED_TYPE, and getView branches on it. Header rows
 * reuse convertView through a ViewHolder, while task rows come from map or are built by initView.
 * The list is read directly, so the caller's changes appear after notifyDataSetChanged.
 */
package com.melvilia.zuan.module.taskrecord.canyuzhong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.tool.view.listview.PinnedSectionListView;
import com.melvilia.zuan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AdapterTaskItemDoing extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Rows in display order. This is the same instance the caller passed in, so the caller's clear
     * and add calls change what this adapter shows.
     */
    private ArrayList<ItemTaskDoing.Item> list;
    private Context context;
    /**
     * Task row views keyed by list position; getView returns a view from here when one is present
     * instead of inflating a new one.
     */
    private HashMap<Integer, View> map;
    private LayoutInflater inflater;

    public AdapterTaskItemDoing(ArrayList<ItemTaskDoing.Item> list, Context context) {
        this.list = list;
        this.context = context;
        map = new HashMap<Integer, View>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stick to the top while the list scrolls.
        return viewType == ItemTaskDoing.SECTION;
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
    public int getItemViewType(int position) {
        // Gives 0 for headers and 1 for task rows, which keeps every type inside the 0..1 range
        // that getViewTypeCount declares.
        return ((ItemTaskDoing.Item) getItem(position)).PINNED_TYPE;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int typr = getItemViewType(position);
        ItemTaskDoing.Item item = list.get(position);
        View view = null;
        if (typr == ItemTaskDoing.ITEM) {
            // Task rows ignore convertView; their view comes from map or from a fresh inflation in
            // initView.
            if (map.containsKey(position)) {
                view = map.get(position);
            } else {
                view = initView(item);
            }
        } else {
            ViewHolder todayViewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_task_doing_item, null);
                todayViewHolder = new ViewHolder();
                todayViewHolder.textView1 = (TextView) convertView.findViewById(R.id.date);
                todayViewHolder.textView2 = (TextView) convertView.findViewById(R.id.balance);
                todayViewHolder.top_view = convertView.findViewById(R.id.top_view);
                convertView.setTag(todayViewHolder);
            } else {
                todayViewHolder = (ViewHolder) convertView.getTag();
            }
            // The top spacer is hidden only for the header at position 0, and every later header
            // shows it.
            if (position != 0) {
                todayViewHolder.top_view.setVisibility(View.VISIBLE);
            } else {
                todayViewHolder.top_view.setVisibility(View.GONE);
            }
            // The time string is parsed as HTML, so any markup in it is rendered rather than shown
            // as text.
            todayViewHolder.textView1.setText(Html.fromHtml(item.time));
            SpannableString ss = new SpannableString("合计" + Tools.getDefartMoney(item.sumAward) + "元");
            // Groups of type 0 get their amount coloured from index 2, just after the
            // two-character prefix, to the end. For example, if getDefartMoney returns "12.50",
            // the text is 8 characters long and characters 2 to 8 are coloured.
            if (item.type == 0) {
                ss = ToolSpan.addForeColorSpan(ss, 2, ss.length(), context.getResources().getColor(R.color.tool_orange));
            }
            todayViewHolder.textView2.setText(ss);
            view = convertView;
        }
        return view;
    }

    public View initView(ItemTaskDoing.Item item) {
        // Each call inflates a new view and fills every field from the item, so nothing from a
        // previous row carries over.
        View v = inflater.inflate(R.layout.layout_shiwan_youxi_item, null);
        v.findViewById(R.id.line_1).setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        ImageView img_logo = (ImageView) v.findViewById(R.id.img_logo);
        TextView text_name = (TextView) v.findViewById(R.id.text_name);
        TextView tv_money = (TextView) v.findViewById(R.id.tv_money);
        tv_money.setText("+ " + Tools.getDefartMoney(item.bonus) + "元");
        ImageLoader.getInstance().displayImage(item.icon, img_logo, ImageLoderConfigUtils.loading_big);
        text_name.setText(item.name);

        TextView tv = (TextView) v.findViewById(R.id.text_produ_1);
        tv.setText(item.flowname);

        TextView tv_wuxiane = ((TextView) v.findViewById(R.id.tv_wuxiane));
        tv_wuxiane.setText(item.getCategorysName());

        TextView tv_size = (TextView) v.findViewById(R.id.tv_size);
        tv_size.setVisibility(View.VISIBLE);
        // Picks one of three action labels: flow_attribute 0 or below gets the first, exactly 1
        // gets the second, and any other value, such as 3, gets the third.
        if (item.flow_attribute <= 0) {
            tv_size.setText("试玩");
        } else {
            if (item.flow_attribute == 1) {
                tv_size.setText("上传截图");
            } else {
                tv_size.setText("提交任务");
            }

        }
        // isEnd marks the last task in its group, which shows line_1 in place of line.
        if (item.isEnd) {
            v.findViewById(R.id.line).setVisibility(View.GONE);
            v.findViewById(R.id.line_1).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.line).setVisibility(View.VISIBLE);
            v.findViewById(R.id.line_1).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public int getViewTypeCount() {
        // One type for header rows and one for task rows.
        return 2;
    }


    /**
     * Caches a header row's date text, total text and top spacer in the row's tag.
     */
    class ViewHolder {
        public View layout_canyuzhong;
        public ImageView image_logo_big;
        public TextView text_name;
        public TextView text_jiangli;
        public TextView text_yicanyu;
        public TextView text_pingjunjiangli;
        public TextView tv_wuxiane;
        public TextView text_money;
        public TextView text_jiaobiao;
        public TextView tv_progress;
        public TextView text_produ;
        public View line;
        public View laoyut_button;
        public TextView tv_youxi;
        public TextView tv_shiwan;
        public TimeCountTextView tv_canyuzhong;
        public TextView textView1;
        public TextView textView2;
        public View top_view;
    }
}
