package com.prirenia.view;

import android.widget.TextView;

/** 任务步骤一行的控件 */
class TaskStepViewHolder {
	TextView step;
	TextView taskName;
	TextView status;
	TextView points;
}
