/*
 * Builds the rows of a task's step list: each Flow becomes one row showing its title, reward and a
 * status line chosen from flow_status. Rows are built once per position and kept in a map, so
 * later getView calls for that position return the same view. A row for a started step that has
 * already been claimed runs a countdown from apply_time. When that countdown ends, the row reads
 * as ended and the owning ActTaskDetail is told through onTaskPast. The owner calls destory when
 * done so the countdowns stop.
 */
package com.melvilia.zuan.module.taskdetail.tasklistitem;

import android.graphics.Paint;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskdetail.ActTaskDetail;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo.Flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterTaskDetailList1 extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Flow> list;
    private int unlockStatus;
    private ActTaskDetail context;
    /**
     * Row views keyed by position. An entry is added the first time getView builds that position
     * and is never removed, so each row's contents are set only once.
     */
    private Map<Integer, View> map;
    private TimeCountTextView timeCountTextView;
    /**
     * Read only by destory; entries are added in the order rows reach the countdown branch and are
     * never removed.
     */
    private ArrayList<TimeCountTextView> timeCountTextViews = new ArrayList<TimeCountTextView>();
    /**
     * A null list becomes an empty list, so getCount returns 0. unlockStatus is read only when a
     * row is first built.
     */
    public AdapterTaskDetailList1(ArrayList<Flow> list, ActTaskDetail context, int unlockStatus) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        if (this.list == null)
            this.list = new ArrayList<ItemFlowInfo.Flow>();
        this.unlockStatus = unlockStatus;

        map = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        // Count and items come straight from the list given to the constructor, which is stored
        // without copying.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id only matches its item while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The recycled view passed in is dropped, so ListView never reuses one position's row for
        // another; the view comes from the map or is freshly inflated.
        convertView = null;
        if (map.containsKey(i)) {
            convertView = map.get(i);
        } else {
            final ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_task_detail_down, null);
            // The new view is cached before it is filled in; everything up to the end of this
            // branch runs only on a position's first build.
            map.put(i, convertView);
            holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            holder.text_name_line = (TextView) convertView.findViewById(R.id.text_name_line);
            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags, so this copy of the
            // title is always struck through; it is made visible only for finished, expired or
            // full steps.
            holder.text_name_line.getPaint().setFlags(holder.text_name_line.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text_produ = (TimeCountTextView) convertView.findViewById(R.id.text_produ);
            holder.text_money = (TextView) convertView.findViewById(R.id.text_money);
            holder.tv_money_down = (TextView) convertView.findViewById(R.id.tv_money_down);
            holder.layout_normal = (RelativeLayout) convertView.findViewById(R.id.layout_normal);
            holder.layout_jiesuo = (RelativeLayout) convertView.findViewById(R.id.layout_jiesuo);
            convertView.setTag(holder);

            final Flow item = list.get(i);
            Log.i("xx", "item.title:" + item.title);
            holder.text_name.setText(item.title);
            holder.text_name_line.setText(item.title);
            holder.text_name.setVisibility(View.VISIBLE);
            holder.text_name_line.setVisibility(View.GONE);
            holder.text_money.setText("+ " + Tools.getDefartMoney(item.award) + "元");

            // Defaults set before the status switch: normal layout shown, unlock layout hidden,
            // status line dark gray. A flow_status with no matching case keeps these, and its
            // status text is left as inflated.
            holder.layout_normal.setVisibility(View.VISIBLE);
            holder.layout_jiesuo.setVisibility(View.GONE);
            holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_gray_dark));
            // When unlockStatus is above 1 the coloured icons are used, otherwise the grey ones.
            // pay_flow 1 selects the chong icon and any other value the jiang icon.
            if (unlockStatus > 1) {
                if (item.pay_flow == 1)
                    holder.img_logo.setImageResource(R.drawable.task_item_chong_caise);
                else
                    holder.img_logo.setImageResource(R.drawable.task_item_jiang_caise);
            } else {
                if (item.pay_flow == 1)
                    holder.img_logo.setImageResource(R.drawable.task_item_chong_huise);
                else
                    holder.img_logo.setImageResource(R.drawable.task_item_jiang_huise);
            }

            // Each case sets the status text, title style and icon. Case -2 only swaps the
            // layouts, cases -1 and 9 look the same, and cases 2 and 5 replace the icon image
            // while the others set a background behind it.
            switch (item.flow_status) {
                case -2:
                    // 未解锁
                    holder.layout_jiesuo.setVisibility(View.VISIBLE);
                    // Swaps the two layouts; nothing else in the row changes for this status.
                    holder.layout_normal.setVisibility(View.GONE);
                    break;
                case -1:
                    // 任务未开始
                    holder.text_produ.setText("任务未开始");
                    holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_black));
                    holder.img_logo.setBackgroundResource(R.drawable.tool_circle_gray);
                    break;
                case 0:
                    // 进行中,需要知道下一步是否需要申请
                    holder.text_produ.setText("任务可进行");
                    // Blue is the colour of the plain case. The span branch keeps it and reds only
                    // a part, while the countdown branch turns the whole line red.
                    holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_blue));
                    // Claiming matters only when isapply is 1. A non-zero isapply_status takes
                    // this branch, while zero with a positive apply_time takes the countdown.
                    // Anything else keeps the plain text; for example isapply 1, isapply_status 0,
                    // apply_time 0 shows 任务可进行 in blue.
                    if (item.isapply == 1 && item.isapply_status != 0) {
                        // 任务已开始 && 需要领取 && 未领取
                        String txt = "任务可进行(需要领取才能参与)";
                        SpannableString info = new SpannableString(txt);
                        // Index 5 is just past the five-character prefix 任务可进行, so only the
                        // bracketed part up to the end turns red and the prefix stays blue.
                        info = ToolSpan.addForeColorSpan(info, 5, info.length(), context.getResources().getColor(R.color.tool_red));
                        holder.text_produ.setText(info);
                    } else if (item.isapply == 1 && item.isapply_status == 0 && item.apply_time > 0) {
                        // 任务已开始 && 需要领取 && 已领取
                        holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_red));
                        holder.text_produ.setTextStartAndEnd("需要在", "内完成");
                        // Every bound countdown is remembered, and destory stops all of them.
                        timeCountTextView = holder.text_produ;
                        timeCountTextViews.add(holder.text_produ);
                        // holder and item are final so that, when the tick finishes, the listener
                        // can still reach this row's status view and the step id.
                        holder.text_produ.setDateFormat(new TimeCountTextView.IFinishTickListener() {
                            @Override
                            public void onFiishTick() {
                                // 计时时间结束后的反应
                                holder.text_produ.setText("任务已结束");
                                // The activity is told that this step has run out only after the
                                // row text already reads as ended.
                                context.onTaskPast(item.id);
                            }
                        }, item.apply_time);
                    }
                    // The title colour and blue circle apply to every case-0 row, whichever branch
                    // ran above.
                    holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_black));
                    holder.img_logo.setBackgroundResource(R.drawable.tool_circle_blue);

                    break;
                case 1:
                    // 审核中
                    holder.text_produ.setText("审核中");
                    holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_gray_dark));
                    holder.img_logo.setBackgroundResource(R.drawable.icon_gantanhao);
                    break;
                case 2:
                    // 已完成
                    holder.text_produ.setText("已完成");
                    holder.text_name_line.setTextColor(context.getResources().getColor(R.color.tool_gray_dark));
                    // The title is padded with one space on each side, then shown only in the
                    // struck-through view while the plain title is hidden.
                    holder.text_name_line.setText(" " + item.title + " ");
                    holder.text_name.setVisibility(View.GONE);
                    holder.text_name_line.setVisibility(View.VISIBLE);

                    // Sets the image rather than the background, so the type icon picked from
                    // pay_flow above is replaced by the green tick.
                    holder.img_logo.setImageResource(R.drawable.tool_recomond_ok_green);
                    break;
                case 3:
                    // 未通过，需要请看下失败原因后重新提交
                    holder.text_produ.setText("未通过，请查看失败原因后重新提交");
                    holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_black));
                    holder.img_logo.setBackgroundResource(R.drawable.tool_delete_red);
                    break;
                // FLOWSTATUS_OVERED is a constant from ItemFlowInfo; as a case label it must
                // differ from every other label in this switch.
                case ItemFlowInfo.FLOWSTATUS_OVERED:
                    // 已过期，无法参与
                    holder.text_produ.setText("已过期，无法参与！");
                    holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_red));
                    holder.text_name_line.setTextColor(context.getResources().getColor(R.color.tool_black));
                    holder.text_name_line.setText(" " + item.title + " ");
                    holder.text_name.setVisibility(View.GONE);
                    holder.text_name_line.setVisibility(View.VISIBLE);

                    holder.img_logo.setBackgroundResource(R.drawable.icon_red_jianhao);
                    break;
                case 5:
                    // 该任务步骤已满额，无法参与
                    holder.text_produ.setText("此任务已满额！");
                    holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_red_e98350));
                    holder.text_name_line.setTextColor(context.getResources().getColor(R.color.tool_black));
                    holder.text_name_line.setText(" " + item.title + " ");
                    holder.text_name.setVisibility(View.GONE);
                    holder.text_name_line.setVisibility(View.VISIBLE);

                    // Like case 2, the type icon is replaced rather than given a background.
                    holder.img_logo.setImageResource(R.drawable.icon_mane);
                    break;
                // Gives the same look as case -1.
                case 9:
                    // 任务尚未开始
                    holder.text_produ.setText("任务未开始");
                    holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_black));
                    holder.img_logo.setBackgroundResource(R.drawable.tool_circle_gray);
                    break;
            }
        }
        // A cached position returns its earlier view as it is, with no rebinding to the current
        // item.
        return convertView;
    }

    /**
     * Holds one row's views and is set as that row's tag. text_produ is typed as TimeCountTextView
     * so the countdown branch can call its countdown methods.
     */
    class ViewHolder {
        public ImageView img_logo;
        public TextView text_name;
        public TextView text_name_line;
        public TimeCountTextView text_produ;
        public TextView text_money;
        public TextView tv_money_down;
        public RelativeLayout layout_normal, layout_jiesuo;
    }

    /**
     * Stops every recorded countdown that was started. If no row ever reached the countdown
     * branch, nothing happens.
     */
    public void destory(){
        for (TimeCountTextView view : timeCountTextViews) {
            view.stopTick();
        }
    }
}
