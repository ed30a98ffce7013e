/*
 * Feeds a PinnedSectionListView from a flat list of ItemTaskDoing.Item rows of two kinds: SECTION
 * header rows, which the list pins and which show a date and a summed award, and ITEM rows, which
 * show one task's icon, name, bonus and action label. getView picks the branch from each row's
 * PINNED_TYPE. Header rows reuse convertView through a ViewHolder tag, while task rows come from
 * initView. The caller owns the list, edits it in place and calls notifyDataSetChanged.
 */
package com.melvilia.zuan.module.tasklist.doing;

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

    private Context context;
    private ArrayList<ItemTaskDoing.Item> list;
    /**
     * Looked up by position for ITEM rows; a hit returns the stored view instead of calling
     * initView.
     */
    private HashMap<Integer, View> map;
    private LayoutInflater inflater;
    private String attr;

    public AdapterTaskItemDoing(ArrayList<ItemTaskDoing.Item> list, Context context, String attr) {
        this.list = list;
        this.context = context;
        map = new HashMap<>();
        inflater = LayoutInflater.from(context);
        this.attr = attr;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned while scrolling; ItemTaskDoing.SECTION is 0.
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
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, SECTION (0) and ITEM (1), so every value getItemViewType
        // returns falls in the 0..1 range BaseAdapter requires.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ItemTaskDoing.Item item = (ItemTaskDoing.Item) getItem(position);
        // The type comes from the row itself: headers built by the fragment set SECTION, and
        // parsed task items keep the default ITEM.
        return item.PINNED_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final ItemTaskDoing.Item item = (ItemTaskDoing.Item) getItem(position);
        if (type == ItemTaskDoing.ITEM) {
            // Task rows ignore convertView, so a recycled view, which may be a header layout, is
            // never reused for them; they come from the position cache or a fresh initView.
            if (map.containsKey(position)) {
                convertView = map.get(position);
            } else {
                convertView = initView(item);
            }
        } else {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_task_doing_item, null);
                holder = new ViewHolder();
                holder.textView1 = (TextView) convertView.findViewById(R.id.date);
                holder.textView2 = (TextView) convertView.findViewById(R.id.balance);
                holder.top_view = convertView.findViewById(R.id.top_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The top spacer separates a header from the group above it, so the first row, which
            // has nothing above it, hides the spacer.
            if (position != 0) {
                holder.top_view.setVisibility(View.VISIBLE);
            } else {
                holder.top_view.setVisibility(View.GONE);
            }
            holder.textView1.setText(Html.fromHtml(item.time));
            // The text is the label, the formatted sumAward and the unit; for example, if
            // getDefartMoney gives "1.50", the string is "合计1.50元", length 7.
            SpannableString ss = new SpannableString("合计" + Tools.getDefartMoney(item.sumAward) + "元");
            if (item.type == 0) {
                // For groups with type 0, the span from index 2 to the end colours the amount and
                // unit orange (in the example, "1.50元") and leaves the two-character label in the
                // default colour.
                ss = ToolSpan.addForeColorSpan(ss, 2, ss.length(), context.getResources().getColor(R.color.tool_orange));
            }
            holder.textView2.setText(ss);
        }
        return convertView;
    }

    /**
     * Inflates and fills a new task row on every call, with no reuse: bonus with a plus sign and
     * unit, icon loaded through ImageLoader, name, flow name, category label and an action label.
     */
    public View initView(ItemTaskDoing.Item item) {
        View convertView;
        convertView = inflater.inflate(R.layout.layout_shiwan_youxi_item, null);
        convertView.findViewById(R.id.line_1).setVisibility(View.GONE);
        convertView.setVisibility(View.VISIBLE);
        ImageView img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
        TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
        final TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
        tv_money.setText("+ " + Tools.getDefartMoney(item.bonus) + "元");
        ImageLoader.getInstance().displayImage(item.icon, img_logo, ImageLoderConfigUtils.loading_big);
        text_name.setText(item.name);
        TextView text_produ = (TextView) convertView.findViewById(R.id.text_produ_1);
        text_produ.setText(item.flowname);
        TextView tv_wuxiane = (TextView) convertView.findViewById(R.id.tv_wuxiane);
        tv_wuxiane.setText(item.getCategorysName());
        final TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
        tv_size.setVisibility(View.VISIBLE);
        // A zero or negative flow_attribute gives the try-out label, 1 gives the screenshot-upload
        // label, and any larger value gives the submit-task label.
        if (item.flow_attribute <= 0) {
            tv_size.setText("试玩");
        } else if (item.flow_attribute == 1) {
            tv_size.setText("上传截图");
        } else {
            tv_size.setText("提交任务");
        }
        // isEnd marks the last task of a group (the fragment sets it), which then shows line_1
        // instead of line; the earlier hiding of line_1 is only the default for non-final rows.
        if (item.isEnd) {
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
            convertView.findViewById(R.id.line_1).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.line_1).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Child views of a header row, stored as the row's tag so a recycled header view skips the
     * findViewById lookups.
     */
    class ViewHolder {
        public TextView textView1, textView2;
        public TextView text_produ;
        public TextView text_jiaobiao;
        public ImageView image_logo_big;
        public TextView text_jiangli, text_pingjunjiangli;
        public TextView text_name;
        public TextView tv_wuxiane;
        public TextView text_yicanyu, tv_progress;
        public TextView tv_shiwan, tv_youxi;
        public TimeCountTextView tv_canyuzhong;
        public View layout_canyuzhong, laoyut_button, line, top_view;
        public TextView text_money;
    }
}
