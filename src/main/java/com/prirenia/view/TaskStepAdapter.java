/*
 * Renders a task-step list for one UserTasks: a header row at index 0, then one row per
 * CampaignAdTask, where row n shows task n-1. A task row is marked finished when its id equals the
 * ad task id of some entry in the finishing list. Otherwise the row is labelled pending or expired
 * by isWithinPeriod, which compares the first finishing entry's update time plus the task's
 * afterFinishFirst days against today. Rows are recycled through a TaskStepViewHolder in the
 * view's tag, so every bind resets the colours, backgrounds, visibility and strike-through left by
 * a header or finished row.
 */
package com.prirenia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenia.beans.CampaignAdTask;
import com.prirenia.beans.UserTasks;
import com.prirenia.beans.WallAppUserTask;
import com.prirenia.util.Logger;
import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.util.view.RoundDrawableBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskStepAdapter extends BaseAdapter {
	private Context context;
	private List<CampaignAdTask> tasks;
	/**
	 * This holds the holder of the row currently being bound. Each getView call reassigns it from
	 * the new row or from the recycled row's tag.
	 */
	private TaskStepViewHolder holder;
	/**
	 * This is the source of both the task list and the finishing list. The tasks field is its
	 * getTasks list, read once in the constructor.
	 */
	private UserTasks userTasks;

	public TaskStepAdapter(Context context, UserTasks tasks) {
		this.context = context;
		this.tasks = tasks.getTasks();
		this.userTasks = tasks;
	}

	/**
	 * Compares calendar days, not instants. For a finish day D, a period of 1 gives D+1 > today
	 * only while today is D, so the next day returns false. A period of 0 returns false even on
	 * day D, because D > D is false.
	 */
	private boolean isWithinPeriod(Date finishTime, long period) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long time1;
		try {
			// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, leaving midnight
			// in the default time zone. Both dates are compared from that point.
			time1 = Long.valueOf(sdf.parse(sdf.format(finishTime)).getTime());

			// period is given in days
			period = period == 0 ? 0 : period * 86400 * 1000;
			long time2 = Long.valueOf(sdf.parse(sdf.format(new Date()))
					.getTime());

			Logger.log("第一个任务完成时间" + time1 + "，第二个距离第一天相隔时间" + period + "，当前时间"
					+ time2);

			if (time1 + period > time2) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			// A parse failure counts as outside the period, so the row is shown as expired.
			return false;
		}
	}

	public int getCount() {
		// The extra slot is the header row, so an empty task list still produces one row.
		return this.tasks.size() + 1;
	}

	public Object getItem(int index) {
		return null;
	}

	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		LinearLayout linearLayout;

		// The view tree is built only when nothing can be recycled. The label sits in the outer
		// linear layout, and the three texts sit in the relative layout beside it.
		if (convertView == null) {
			linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil2.dip2px(context,
					45)));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundColor(Color.WHITE);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView label = new TextView(context);
			label.setSingleLine();
			label.setId(1);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.CENTER);
			label.setTextSize(14f);

			RoundDrawableBuilder.build(
					Color.parseColor("#E3E3E3"), 6).setSize(DensityUtil2.dip2px(context, 22),
					DensityUtil2.dip2px(context, 19));
			label.setBackgroundDrawable(AssetDrawables.fromAsset(context,
					"circular.png"));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin =  DensityUtil2.dip2px(context,12);
			linearLayout.addView(label, layoutParams);

			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			relativeLayout.setPadding(DensityUtil2.dip2px(context, 6),
                    0,   0, DensityUtil2.dip2px(context, 2) );

			TextView mTaskName = new TextView(context);
			mTaskName.setSingleLine();
			mTaskName.setId(1);
			mTaskName.setTextSize(14f);

			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			layoutParams1.topMargin = DensityUtil2.dip2px(context, 3);
			layoutParams1.leftMargin = DensityUtil2.dip2px(context, 5);
			relativeLayout.addView(mTaskName, layoutParams1);

			TextView mTaskContent = new TextView(context);
			mTaskContent.setSingleLine();
			mTaskContent.setId(2);
			mTaskContent.setTextSize(12f);
			mTaskContent.setTextColor(Color.parseColor("#B5B5B5"));

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			// BELOW 1 resolves among the relative layout's own children, which means mTaskName.
			// The label with the same id lives in the outer layout, so the rule does not refer to
			// it.
			layoutParams2.addRule(RelativeLayout.BELOW, 1);
			layoutParams2.topMargin = DensityUtil2.dip2px(context, 1);
			layoutParams2.leftMargin = DensityUtil2.dip2px(context, 5);
			relativeLayout.addView(mTaskContent, layoutParams2);

			TextView mTaskPoints = new TextView(context);
			mTaskPoints.setSingleLine();
			mTaskPoints.setId(3);
			mTaskPoints.setTextSize(13f);
			mTaskPoints.setGravity(Gravity.CENTER);
			mTaskPoints.setTextColor(Color.WHITE);
			mTaskPoints.setPadding(8, 0, 0, 0);
			RoundDrawableBuilder.build(
					Color.parseColor("#E3E3E3"), 6).setSize(DensityUtil2.dip2px(context, 42),DensityUtil2.dip2px(context, 24));
			mTaskPoints.setBackgroundDrawable(AssetDrawables.fromAsset(context,
					"bg.png"));

			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams3.rightMargin = DensityUtil2.dip2px(context, 10);
			relativeLayout.addView(mTaskPoints, layoutParams3);

			linearLayout.addView(relativeLayout);

			this.holder = new TaskStepViewHolder();
			holder.step = label;
			holder.taskName = mTaskName;
			holder.status = mTaskContent;
			holder.points = mTaskPoints;
			linearLayout.setTag(holder);
		} else {
			linearLayout = (LinearLayout) convertView;
			holder = (TaskStepViewHolder) linearLayout.getTag();
		}

		// The header reuses the step label for the "task steps" caption. It removes the circle
		// background and hides the other three texts.
		if (index == 0) {
			holder.step.setText(" 任务步骤：");
			holder.step.setTextColor(Color.parseColor("#FFCC07"));
			holder.step.setBackgroundDrawable(null);
			linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

			holder.taskName.setVisibility(View.GONE);
			holder.points.setVisibility(View.GONE);
			holder.taskName.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);

		} else {
			// Everything the header or a finished row may have changed is restored here. This
			// covers the step number, white text, circle and badge backgrounds, visibility and the
			// cleared strike-through.
			holder.step.setText(String.valueOf(index));
			holder.step.setTextColor(Color.WHITE);
			holder.step.setBackgroundDrawable(AssetDrawables.fromAsset(context,
					"circular.png"));
			linearLayout.setBackgroundColor(Color.WHITE);
			holder.points.setBackgroundDrawable(AssetDrawables.fromAsset(context,
					"bg.png"));
			holder.taskName.setVisibility(View.VISIBLE);
			holder.points.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.VISIBLE);
			holder.taskName.getPaint().setFlags(holder.taskName.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			int num;
			// Rows are judged against the finishing list only when it has entries. With an empty
			// list, every task row reads "task not finished".
			if (this.userTasks.getFinishing().size() > 0) {
				boolean finish = false;
				// The loop stops at the first finishing entry whose ad task id equals this task's
				// id. It then switches the row to the finished look: grey background, the
				// green-variant assets, "done" in the badge and a struck-through name.
				for (num = 0; num < this.userTasks.getFinishing().size(); num += 1) {
					if (((CampaignAdTask) this.userTasks.getTasks().get(index - 1)).getId() == ((WallAppUserTask) this.userTasks
							.getFinishing().get(num)).getAdTaskId()) {
						holder.status.setText("任务完成");
						linearLayout
								.setBackgroundColor(Color.parseColor("#F9F9F9"));
						RoundDrawableBuilder.build(Color.parseColor("#00CC00"), 6)
								.setSize(DensityUtil2.dip2px(context, 22),
										DensityUtil2.dip2px(context, 19));
						holder.step.setBackgroundDrawable(AssetDrawables.fromAsset(
								context, "circular_1.png"));

						RoundDrawableBuilder.build(Color.parseColor("#00CC00"), 6)
								.setSize(DensityUtil2.dip2px(context, 42),
										DensityUtil2.dip2px(context, 24));
						holder.points.setBackgroundDrawable(AssetDrawables.fromAsset(
								context, "bg_1.png"));

						holder.points.setText("完成");
						holder.taskName.getPaint().setFlags(holder.taskName.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.taskName.setText(this.tasks.get(index - 1).getTaskName());
						finish = true;
						break;
					}
				}
				// A finished row returns early, because its name and badge text were already set
				// inside the loop.
				if (finish) {
					return linearLayout;
				}

				Logger.log("上一个任务完成时间："
						+ ((CampaignAdTask) this.userTasks.getTasks().get(index - 1))
								.getAfterFinishFirst());
				// The time window always starts from the first finishing entry's update time,
				// whichever task that entry belongs to. The window length is this task's
				// afterFinishFirst, in days.
				if (isWithinPeriod(((WallAppUserTask) this.userTasks.getFinishing().get(0))
						.getUpdateOn(), ((CampaignAdTask) this.userTasks.getTasks()
						.get(index - 1)).getAfterFinishFirst())) {
					// num now serves as a flag: 1 means inside the window, which shows "not
					// finished, do not uninstall". 0 means the window has passed, which shows
					// "expired".
					num = 1;
				} else {
					num = 0;
				}
				if (num != 0) {
					holder.status.setText("任务未完成(请勿卸载)");
				} else {
					holder.status.setText("任务已过期");
				}
			} else {
				holder.status.setText("任务未完成");
			}
			// Pending and expired rows get the task name and the task's point value as plain text.
			holder.taskName.setText(this.tasks.get(index - 1).getTaskName());
			holder.points.setText(String.valueOf(this.tasks.get(index - 1)
					.getTaskPoint()));
		}
		return linearLayout;
	}
}
