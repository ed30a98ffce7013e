/*
 * Binds a list of task-flow steps to ListView rows, choosing each row's status text, colours, step
 * icon and plain or struck-through title from the step's flow_status. A row is inflated and filled
 * only the first time its position is requested, then kept in map by position; later calls return
 * that view unchanged and convertView is ignored. The step whose floworder equals my_floworder is
 * treated as the current one. If that step has isapply 1, isapply_status 0 and a positive
 * apply_time, a countdown starts, and when it ends the step id is passed to the
 * ITaskDetailViewTaskPast; destory stops the countdown that was started last.
 */
package com.melvilia.zuan.module.taskdetail.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskdetail.ITaskDetailViewTaskPast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterTaskDetailList extends BaseAdapter {
	private ArrayList<ItemFlowInfo.Flow> list;
	/**
	 * Row views keyed by position, so each position is inflated and bound once and never rebound
	 * while this adapter lives.
	 */
	private Map<Integer,View> map;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds only the countdown view assigned most recently in getView, so destory can stop just
	 * that one.
	 */
	private TimeCountTextView timeCountTextView;
	private ITaskDetailViewTaskPast iTaskDetailViewTaskPast;
	/**
	 * Order number of the step the user may work on now; compared with Flow.floworder to decide
	 * which status-0 row is active.
	 */
	private int my_floworder;
	public AdapterTaskDetailList(ArrayList<ItemFlowInfo.Flow> list, Context context, ITaskDetailViewTaskPast iTaskDetailViewTaskPast, int my_floworder) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.iTaskDetailViewTaskPast = iTaskDetailViewTaskPast;
		this.list = list;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(this.list == null){
			this.list = new ArrayList<>();
		}
		this.my_floworder = my_floworder;
		map = new HashMap<Integer, View>();
	}
	/**
	 * Should be called when the screen goes away so the running countdown stops ticking.
	 */
	public void destory(){
		if(timeCountTextView != null){
			timeCountTextView.stopTick();
		}
		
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
		// The position doubles as the row id, as rows come straight from the list index.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// Cached rows skip all binding below, so a change to list or my_floworder is not shown for
		// positions already built.
		if (map.containsKey(position)) {
			view = map.get(position);
		} else {
			holder = new ViewHolder();
		
		
			// Inflated with no parent, so root layout params from the XML are not applied.
			view = inflater.inflate(R.layout.item_listview_task_detail, null);
			map.put(position, view);
	
			holder.img_logo = (TextView)view.findViewById(R.id.img_logo);
			holder.text_name = (TextView)view.findViewById(R.id.text_name);
			holder.text_name_line = (TextView)view.findViewById(R.id.text_name_line);
			// ORs in the strike-through flag and keeps the existing paint flags; this title copy
			// is shown only for the completed, expired and full states.
			holder.text_name_line.getPaint().setFlags(holder.text_name_line.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			holder.text_produ = (TimeCountTextView)view.findViewById(R.id.text_produ);
			holder.text_money = (TextView)view.findViewById(R.id.text_money);
			holder.text_money_down = (TextView)view.findViewById(R.id.text_money_down);
			
			holder.layout_normal = (RelativeLayout)view.findViewById(R.id.layout_normal);
			holder.layout_jiesuo = (RelativeLayout)view.findViewById(R.id.layout_jiesuo);
			view.setTag(holder);
			final ItemFlowInfo.Flow item = list.get(position);
			Log.i("xx", "item.title:"+item.title);
			holder.text_name.setText(item.title);
			holder.text_name_line.setText(item.title);
			// Defaults before the switch: plain title, normal layout and money shown; cases below
			// override only what differs.
			holder.text_name.setVisibility(View.VISIBLE);
			holder.text_name_line.setVisibility(View.GONE);
			holder.text_money.setText("+ "+Tools.getDefartMoney(item.award) +  "元");
			holder.layout_normal.setVisibility(View.VISIBLE);
			holder.layout_jiesuo.setVisibility(View.GONE);
			// The second money line is hidden only when both intro and details are empty.
			if(TextUtils.isEmpty(item.intro) && TextUtils.isEmpty(item.details)){
				holder.text_money_down.setVisibility(View.GONE);
			} else {
				holder.text_money_down.setVisibility(View.VISIBLE);
			}
			holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_gray_dark));
			switch (item.flow_status) {
				case 9: // 未开始
				case -1: // 禁用
					holder.text_produ.setText("任务未开始");
					holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_black));
					holder.img_logo.setBackgroundResource(R.drawable.tool_circle_gray);
					// Step number shown in the circle is one-based, e.g. position 0 shows "1".
					holder.img_logo.setText(""+ (position+1));
					break;
				case 0: // 可以进行

					// Only the step matching my_floworder is actionable; other status-0 steps tell
					// the user to finish the earlier tasks first.
					if(my_floworder == item.floworder){
						holder.text_produ.setText("任务可进行");
						holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_blue));
						// Must be claimed (isapply 1) but isapply_status is not 0: shows the note
						// that the task must be claimed to take part.
						if(item.isapply == 1 && item.isapply_status != 0) {
							SpannableString spanString = new SpannableString("任务可进行(需要领取才能参与)");
							// Colours from index 5 to the end, which covers the bracketed note
							// after the five-character "task can proceed" prefix.
							SpannableString sSubString = ToolSpan.addForeColorSpan(spanString,5,spanString.length(), context.getResources().getColor(R.color.tool_red));
							holder.text_produ.setText(sSubString);
						}
						else if(item.isapply == 1 && item.isapply_status == 0) {
							// The countdown starts only for a positive apply_time; at 0 or below
							// the row keeps the blue "task can proceed" text.
							if(item.apply_time >0){
								holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_red));
								holder.text_produ.setTextStartAndEnd("需要在","内完成");
								// Overwrites any earlier reference, so with several countdown rows
								// only the last bound one is stopped by destory.
								timeCountTextView = holder.text_produ;
								holder.text_produ.setDateFormat(new TimeCountTextView.IFinishTickListener() {
									@Override
									public void onFiishTick() {
										holder.text_produ.setText("任务已结束");
										// Reports the finished step's id so the host can react to
										// its deadline passing.
										iTaskDetailViewTaskPast.onTaskPast(item.id);
									}

								}, item.apply_time);
							}
						}
					} else {
						holder.text_produ.setText("前面的任务完成以后可参与");
					}
					holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_black));
					holder.img_logo.setBackgroundResource(R.drawable.tool_circle_blue);
					holder.img_logo.setText(""+ (position+1));

					break;
				case 1: // 审核中
					holder.text_produ.setText("审核中");
					holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_gray_dark));
					holder.img_logo.setBackgroundResource(R.drawable.icon_gantanhao);
					holder.img_logo.setText("");
					break;
				// Completed, expired and full steps all swap the plain title for the
				// struck-through copy, padded with a space on each side.
				case 2: // 已完成
					holder.text_produ.setText("已完成");
					holder.text_name_line.setTextColor(context.getResources().getColor(R.color.tool_gray_dark));
					holder.text_name_line.setText(" "+item.title+" ");

					holder.text_name.setVisibility(View.GONE);
					holder.text_name_line.setVisibility(View.VISIBLE);
					holder.img_logo.setBackgroundResource(R.drawable.tool_recomond_ok_green);
					holder.img_logo.setText("");
					break;
				case 3: // 未通过
					holder.text_produ.setText("未通过，请查看失败原因后重新提交");
					holder.text_name.setTextColor(context.getResources().getColor(R.color.tool_black));
					holder.img_logo.setBackgroundResource(R.drawable.tool_delete_red);
					holder.img_logo.setText("");
					break;
				// Expired steps; FLOWSTATUS_OVERED is 4 in ItemFlowInfo.
				case ItemFlowInfo.FLOWSTATUS_OVERED:
					holder.text_produ.setText("已过期，无法参与！");
					holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_red));

					holder.text_name_line.setTextColor(context.getResources().getColor(R.color.tool_black));
					holder.text_name_line.setText(" "+item.title+" ");

					holder.text_name.setVisibility(View.GONE);
					holder.text_name_line.setVisibility(View.VISIBLE);
					holder.img_logo.setBackgroundResource(R.drawable.icon_red_jianhao);
					holder.img_logo.setText("");
					break;
				case 5: // 已满额
					holder.text_produ.setText("此任务已满额！");
					holder.text_produ.setTextColor(context.getResources().getColor(R.color.tool_red_e98350));
					holder.text_name_line.setTextColor(context.getResources().getColor(R.color.tool_black));
					holder.text_name_line.setText(" "+item.title+" ");

					holder.text_name.setVisibility(View.GONE);
					holder.text_name_line.setVisibility(View.VISIBLE);
					holder.img_logo.setBackgroundResource(R.drawable.icon_mane);
					holder.img_logo.setText("");
					break;
				// A locked step shows the unlock layout instead of the normal one; no text, icon
				// or step number is set.
				case -2: // 锁定
					holder.layout_jiesuo.setVisibility(View.VISIBLE);
					holder.layout_normal.setVisibility(View.GONE);
					break;
			}
		}
		return view;
	}
	/**
	 * Stored as the row's tag but never read back, since cached rows are returned before any
	 * rebinding.
	 */
	class ViewHolder {
		public TextView img_logo,text_name,text_name_line,text_money,text_money_down;
		public TimeCountTextView text_produ;
		public RelativeLayout layout_normal,layout_jiesuo;
	}
}
