/*
 * Shows a dialog with an HTML title, a count number and a three-column grid of recommended items
 * that can be swapped one page at a time. It has only a close action and no share. The caller sets
 * the title and count through the setters. onCreate inflates the layout, wires the buttons, binds
 * the adapter to listRecommend and, after 400 ms, fires the first fetch with a spinning icon.
 * pageIndex and isRequestOver are shared by every fetch, so only one request is in flight and the
 * page moves forward only when a non-empty page arrives.
 */
package com.melvilia.zuan.module.taskhall.worldcup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHall;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.module.taskhall.worldcup.adapter.RecommedAdapter;
import com.melvilia.zuan.module.taskhall.worldcup.api.RecommendListApi;

import java.util.ArrayList;

public class WorldCupRedPacketsDialog extends Dialog {

    private Activity activity;
    private ImageView closeIcon;
    private TextView titleTv, countTv;
    private RecyclerView recyclerView;
    private View changeByChangeLayout;
    private Button cancalTv;
    private RecommedAdapter recommedAdapter;
    /**
     * Next page to request. It starts at 1 and grows by one only when a page with items is
     * applied.
     */
    private int pageIndex = 1;
    /**
     * Guards requestRecommendData: false while a request is pending, so overlapping taps are
     * dropped.
     */
    private boolean isRequestOver = true;
    private ImageView changeImg;
    private Animation rotateAnimation;
    private String title;
    /**
     * Count shown in countTv. It is stored here when set before onCreate and written to the view
     * in initData.
     */
    private int countNum;
    /**
     * List shared with the adapter. It is cleared and refilled in place on each successful page.
     */
    private ArrayList<ItemHomeAppItem> listRecommend = new ArrayList<>();

    public WorldCupRedPacketsDialog(Activity context) {
        super(context);
        activity = context;
    }

    public WorldCupRedPacketsDialog(Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before initView's findViewById calls, and initView must run
        // before initData.
        setContentView(R.layout.world_cup_count_red_packets_dialog);
        initView();
        initData();
    }

    private void initView() {
        countTv = findViewById(R.id.count_tv);
        titleTv = findViewById(R.id.title_tv);
        closeIcon = findViewById(R.id.close_iv);
        recyclerView = findViewById(R.id.recycler_view);
        changeByChangeLayout = findViewById(R.id.change_batch_layout);
        cancalTv = findViewById(R.id.btn_no);
        changeImg = findViewById(R.id.change_img);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        changeByChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the spin. If a request is already pending, only
                // the spin restarts.
                requestRecommendData();
                rotateAndRotate(changeImg);
            }
        });
        cancalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        titleTv.setText(Html.fromHtml(title));
        // The number is turned into a String first, because TextView.setText(int) would read it as
        // a string resource id. For example, 5 is shown as "5".
        countTv.setText("" + countNum);
        recommedAdapter = new RecommedAdapter(activity, listRecommend);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recommedAdapter);

        //请求推荐数据
        changeByChangeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRecommendData();
                rotateAndRotate(changeImg);
            }
        }, 400);
    }

    public void requestRecommendData() {
        // Drops the call while an earlier request has not finished, so pageIndex is not requested
        // twice.
        if (!isRequestOver) return;
        isRequestOver = false;
        new RecommendListApi().requestRecommendList(pageIndex, new IHttpRequest() {

            @Override
            public void onSucess(String responseJson) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (changeImg != null) {
                    changeImg.clearAnimation();
                }
                if (JSONUtils.isResponseOK(responseJson)) {
                    try {
                        ItemHall itemHall = (ItemHall) ToolJson.Json2Object(responseJson, ItemHall.class);

                        // A response with no recommend items keeps the current grid and does not
                        // advance pageIndex.
                        if (itemHall.recommend != null && itemHall.recommend.data != null
                                && itemHall.recommend.data.size() > 0) {

                            listRecommend.clear();
                            listRecommend.addAll(itemHall.recommend.data);
                            recommedAdapter.notifyDataSetChanged();
                            pageIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToolDialog.ShowToast(getContext(), "格式错误");
                    }
                } else {
                    String msg = JSONUtils.getMessage(responseJson);
                    ToolDialog.ShowToast(getContext(), msg);
                }
                // Reset on every non-finishing path, including a parse failure and a server error
                // message.
                isRequestOver = true;
            }

            @Override
            public void onError(String error) {
                // A network failure shows the error, releases the guard and stops the icon. The
                // page number stays the same for the retry.
                ToolDialog.ShowToast(getContext(), error);
                isRequestOver = true;
                if (changeImg != null) {
                    changeImg.clearAnimation();
                }
            }
        });
    }

    /**
     * 根据自身的宽高来进行旋转
     */
    public void rotateAndRotate(ImageView imageView) {
        // The pivot is the view's centre in pixels. A 40×40 image gives (20, 20).
        float pivotX = imageView.getWidth() / 2.f;
        float pivotY = imageView.getHeight() / 2.f;
        // The animation is created once, so its pivot comes from the first call. It loops at 300
        // ms per turn until a response clears it.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360, pivotX, pivotY);
            rotateAnimation.setDuration(300);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        imageView.startAnimation(rotateAnimation);
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleTv != null) {
            titleTv.setText(Html.fromHtml(title));
        }
    }

    /**
     * Stores the count for initData and, once the views exist, also updates countTv right away.
     */
    public void setCountNum(int num) {
        this.countNum = num;
        if (countTv != null) {
            countTv.setText("" + num);
        }
    }
}
