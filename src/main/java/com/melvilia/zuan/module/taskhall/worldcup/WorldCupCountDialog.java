/*
 * Shows a dialog with an HTML title, a three-column grid of recommended items loaded one page at a
 * time, and an OK button that closes the dialog and opens a share panel built from a JSON string.
 * The caller passes the title and share JSON through the setters before the dialog is shown.
 * onCreate inflates the layout, wires the buttons, binds the adapter to listRecommend and, after
 * 400 ms, starts the first fetch while an icon spins. pageIndex and isRequestOver are shared by
 * every fetch: only one request runs at a time, and the page moves forward only when a non-empty
 * page arrives.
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
import com.melvilia.tool.share.ToolShare;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHall;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.module.taskhall.worldcup.adapter.RecommedAdapter;
import com.melvilia.zuan.module.taskhall.worldcup.api.RecommendListApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class WorldCupCountDialog extends Dialog {

    /**
     * Host activity. Its finishing state is checked before a response touches the views, and it is
     * the context for the adapter, grid and share panel.
     */
    private Activity activity;
    private ImageView closeIcon;
    private TextView titleTv;
    private RecyclerView recyclerView;
    private View changeByChangeLayout;
    private Button cancalTv,okTv;
    private RecommedAdapter recommedAdapter;
    /**
     * Next page to ask for. It starts at 1 and advances only after a non-empty page is shown, so
     * each "change batch" tap brings the next page.
     */
    private int pageIndex = 1;
    /**
     * False while a request is in flight. requestRecommendData checks it so repeated taps start no
     * second request.
     */
    private boolean isRequestOver = true;
    private ImageView changeImg;
    private Animation rotateAnimation;
    private String title;
    private String shareJson;

    /**
     * Backing list handed once to the adapter. Each result replaces its contents in place, so the
     * adapter keeps the same list reference.
     */
    private ArrayList<ItemHomeAppItem> listRecommend = new ArrayList<>();

    public WorldCupCountDialog(Activity context) {
        super(context);
        activity = context;
    }

    public WorldCupCountDialog(Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views, and initView must run
        // before initData uses them.
        setContentView(R.layout.world_cup_count_dialog);
        initView();
        initData();
    }

    private void initView() {
        titleTv = findViewById(R.id.title_tv);
        closeIcon = findViewById(R.id.close_iv);
        recyclerView = findViewById(R.id.recycler_view);
        changeByChangeLayout = findViewById(R.id.change_batch_layout);
        cancalTv = findViewById(R.id.btn_no);
        okTv = findViewById(R.id.btn_ok);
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
                // The icon spins even when a request is already running and this tap is ignored.
                // The next response stops it.
                rotateAndRotate(changeImg);
                requestRecommendData();
            }
        });
        cancalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. The share panel is then opened against the
                // activity, not against this dialog.
                dismiss();
                try {
                    // Any failure parsing shareJson or opening the panel is caught and only
                    // printed. The dialog is already closed at that point.
                    JSONObject jsonObject = new JSONObject(shareJson);
                    ToolShare.ItemShare itemShare = new ToolShare.ItemShare();
                    // optString and optInt fall back to "" and 0 when a key is missing, so a
                    // partial JSON still builds an ItemShare.
                    itemShare.title = jsonObject.optString("shareTitle");
                    itemShare.content = jsonObject.optString("shareContent");
                    itemShare.url = jsonObject.optString("shareWebUrl");
                    itemShare.url_logo = jsonObject.optString("shareImageUrl");
                    itemShare.isShareImg = jsonObject.optInt("sharepyq");
                    new ToolShare(activity, itemShare, 1).showAsDropDown2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        // Reads the title field, so setTitle should be called before the dialog is first shown.
        // Later calls update the view directly.
        titleTv.setText(Html.fromHtml(title));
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
        },400);
    }

    public void requestRecommendData() {
        // Taps while a request is pending return here and leave pageIndex unchanged.
        if (!isRequestOver) return;
        isRequestOver = false;
        new RecommendListApi().requestRecommendList(pageIndex, new IHttpRequest() {

            @Override
            public void onSucess(String responseJson) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The spin is stopped as soon as any response arrives, before the payload is
                // checked.
                if (changeImg != null) {
                    changeImg.clearAnimation();
                }
                if (JSONUtils.isResponseOK(responseJson)) {
                    try {
                        ItemHall itemHall = (ItemHall) ToolJson.Json2Object(responseJson, ItemHall.class);

                        // An empty or missing page leaves the current grid and pageIndex as they
                        // are, so the next tap asks for the same page again.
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
                // Reached after success, a parse error or a server error message, so the next tap
                // can always fetch.
                isRequestOver = true;
            }

            @Override
            public void onError(String error) {
                // A transport error also releases the guard and stops the spin. pageIndex is not
                // changed, so a retry asks for the same page.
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
    public void rotateAndRotate(ImageView imageView){
        // The pivot is read from the view's current size. For example, a 48×48 icon gives pivot
        // (24, 24).
        float pivotX = imageView.getWidth() /2.f;
        float pivotY = imageView.getHeight() /2.f;
        // The animation is built once and reused, so the pivot taken on the first call holds for
        // every later spin. It repeats without end until clearAnimation is called.
        if (rotateAnimation==null){
            rotateAnimation =new RotateAnimation(0,360,pivotX,pivotY);
            rotateAnimation.setDuration(300);
            LinearInterpolator interpolator =new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        imageView.startAnimation(rotateAnimation);
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleTv!=null){
            titleTv.setText(Html.fromHtml(title));
        }
    }

    public void setShareJson(String shareJson) {
        this.shareJson = shareJson;
    }
}
