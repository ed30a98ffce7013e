/*
 * RelativeLayout that inflates a red-packet layout and switches between three looks. Not yet
 * claimable shows a task-count tip, claimable shows the open-packet image, and claimed shows the
 * amount with a cover and a flag. Each of the three state methods sets the visibility of all six
 * child views, so they can be called in any order without leftover views. The status value is kept
 * separately, and the state methods neither read nor change it.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.zuan.R;

/**
 * 红包布局
 */
public class RedPacketsView extends RelativeLayout {

    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView redPackets;
    private View ivCover;
    private ImageView ivFlag;
    private TextView textTv;
    private TextView moneyTv;
    private TextView bottomTipsTv;
    /**
     * Public root of the inflated layout, added as this view's only direct child.
     */
    public View v;
    /**
     * Starts at 0 and changes only through setStatus.
     */
    private int status = 0;

    public RedPacketsView(Context context) {
        super(context);
    }

    public RedPacketsView(Context context, AttributeSet attrs) {
        // The XML inflation path goes through the three-argument constructor, which builds the
        // child views.
        this(context, attrs, 0);
    }

    public RedPacketsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default, and this call turns drawing back on.
        setWillNotDraw(false);
        initView();
    }

    private void initView() {
        // Inflating with a null root drops the layout's own root layout params, so addView gives
        // it RelativeLayout's default wrap-content params.
        v = inflate(getContext(), R.layout.novice_exclusive_red_packets_view, null);
        redPackets = v.findViewById(R.id.iv_red_packets);
        ivCover = v.findViewById(R.id.view_conver);
        ivFlag = v.findViewById(R.id.iv_flag);
        textTv = v.findViewById(R.id.tv_text);
        moneyTv = v.findViewById(R.id.tv_money);
        bottomTipsTv = v.findViewById(R.id.tv_tips_bottom);
        addView(v);
    }

    // 红包未领取(任务未完成)
    public void redNoGet(int pos) {
        redPackets.setImageResource(R.drawable.novice_exclusive_red_packets_3);
        textTv.setVisibility(GONE);
        redPackets.setVisibility(VISIBLE);
        bottomTipsTv.setVisibility(VISIBLE);
        // The count is placed in the HTML tip, e.g. 3 gives "完成3次任务".
        bottomTipsTv.setText(Html.fromHtml("完成" + pos + "次任务"));
        moneyTv.setVisibility(GONE);
        ivCover.setVisibility(GONE);
        ivFlag.setVisibility(GONE);
    }

    // 可领取的红包
    public void redCanGet() {
        redPackets.setImageResource(R.drawable.novice_exclusive_open_red_packets_small);
        textTv.setVisibility(GONE);
        redPackets.setVisibility(VISIBLE);
        bottomTipsTv.setVisibility(GONE);
        moneyTv.setVisibility(GONE);
        ivCover.setVisibility(GONE);
        ivFlag.setVisibility(GONE);
    }

    public void redAlreadyGet(String money) {
        redPackets.setImageResource(R.drawable.novice_exclusive_alredy_red_packets_small);
        // The amount text gets "元" appended, e.g. "1.5" is shown as "1.5元".
        moneyTv.setText(money + "元");
        textTv.setVisibility(VISIBLE);
        redPackets.setVisibility(VISIBLE);
        ivCover.setVisibility(VISIBLE);
        moneyTv.setVisibility(VISIBLE);
        ivFlag.setVisibility(VISIBLE);
        bottomTipsTv.setVisibility(GONE);
    }

    public int getStatus() {
        return status;
    }

    /**
     * 设置红包状态
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
