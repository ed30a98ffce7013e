package com.prirenia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;

/**
 * SDK 页面的控件都在代码里构造：根布局、标题栏（返回键、竖线、标题）、加载中、重试、列表。
 * 成对的名字（createTitleBar 与 createTitleLayout 等）构造同一个控件。
 */
public class ViewFactory {
	static final int TITLE_COLOR = Color.parseColor("#229801");

	public static LinearLayout createRootLayout(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		root.setBackgroundColor(Color.WHITE);
		return root;
	}

	public static RelativeLayout createTitleBar(Context context) {
		RelativeLayout title = new RelativeLayout(context);
		title.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil2.dpToPx(context, 48)));
		title.setBackgroundColor(TITLE_COLOR);
		return title;
	}

	public static RelativeLayout createTitleLayout(Context context) {
		return createTitleBar(context);
	}

	public static ImageView createBackButton(Context context) {
		ImageView back = new ImageView(context);
		back.setImageDrawable(AssetDrawables.loadDrawable(context, "btn_GoBack1.png"));
		back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		back.setContentDescription("返回");
		return back;
	}

	public static ImageView createTitleBackImage(Context context) {
		return createBackButton(context);
	}

	public static RelativeLayout.LayoutParams createBackButtonParams(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DensityUtil2.dpToPx(context, 44), -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		return params;
	}

	public static RelativeLayout.LayoutParams createTitleBackParams(Context context) {
		return createBackButtonParams(context);
	}

	public static View createTitleDivider(Context context) {
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#7FCB6A"));
		return line;
	}

	public static View createSeparator(Context context) {
		return createTitleDivider(context);
	}

	/** 竖线在 leftOf 控件的右边。 */
	public static RelativeLayout.LayoutParams createDividerParams(Context context, int leftOf) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, -1);
		params.addRule(RelativeLayout.RIGHT_OF, leftOf);
		params.topMargin = DensityUtil2.dpToPx(context, 10);
		params.bottomMargin = DensityUtil2.dpToPx(context, 10);
		return params;
	}

	public static RelativeLayout.LayoutParams createSeparatorParams(Context context, int leftOf) {
		return createDividerParams(context, leftOf);
	}

	public static TextView createTitleText(Context context) {
		TextView title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setSingleLine();
		return title;
	}

	public static RelativeLayout.LayoutParams createTitleTextParams(int leftOf) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.RIGHT_OF, leftOf);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.leftMargin = 20;
		return params;
	}

	public static RelativeLayout.LayoutParams createTitleParams(int leftOf) {
		return createTitleTextParams(leftOf);
	}

	public static TextView createLoadingText(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setTextSize(15);
		view.setPadding(DensityUtil2.dpToPx(context, 8), 0, 0, 0);
		return view;
	}

	/** 加载中：转圈与“正在加载...”。 */
	public static LinearLayout createLoadingLayout(Context context) {
		LinearLayout loading = new LinearLayout(context);
		loading.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		loading.setOrientation(LinearLayout.HORIZONTAL);
		loading.setGravity(Gravity.CENTER);
		loading.addView(new ProgressBar(context));
		loading.addView(createLoadingText(context, "正在加载..."));
		return loading;
	}

	/** 加载失败时的重试区，先隐藏。 */
	public static LinearLayout createRetryLayout(Context context) {
		LinearLayout retry = new LinearLayout(context);
		retry.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		retry.setOrientation(LinearLayout.HORIZONTAL);
		retry.setGravity(Gravity.CENTER);
		retry.setVisibility(View.GONE);
		return retry;
	}

	public static Button createButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextSize(15);
		return button;
	}

	public static RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	/** 列表在数据到达前隐藏。 */
	public static RefreshListView createListView(Context context) {
		RefreshListView list = new RefreshListView(context);
		list.setCacheColorHint(0);
		list.setDividerHeight(1);
		list.setVisibility(View.GONE);
		return list;
	}
}
