/*
 * Plays the new-user red packet. A red card grows from a small spot into view, a tap on the packet
 * image asks the server to open it, and the result is shown on the card. The entry and exit
 * animations share one start point in x and y, computed once from the intent's "type" and "y"
 * extras, so closing shrinks the card back to where it came from. Closing is guarded by
 * isBackOver, which translationToBack clears and the animation's end callback restores. Only that
 * end callback posts an OpenRedEvent on the EventBus and finishes the activity.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.noviceexclusive.api.NoviceExclusiveApi;
import com.melvilia.zuan.module.taskhall.noviceexclusive.eventbus.OpenRedEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 新手专享打开红包页面
 */
public class NoviceOpenRedPacketsActivity extends BaseActivity {
    private View parentLayout;
    private ImageView openRedPacketsIv;
    private View redLayout;
    private TextView tvText;
    private TextView tvMoney;
    private TextView tvTips;
    /**
     * A value of 1, which is also the default when the extra is missing, grows the card from a
     * horizontally centered spot; any other value grows it from the right edge. The value is also
     * sent with the open request and carried in the OpenRedEvent.
     */
    private int type;
    /**
     * Start point of the card's translation in pixels. The entry animation starts here and
     * translationToBack returns here. For type 1, x stays 0.
     */
    private float x;
    private float y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novice_exclusive_open_red_packets_activity);
        TitleBarManager.newInstance(getActivity()).setStatusBarColor();
        initView();
    }

    private void initView() {
        parentLayout = findViewById(R.id.parent_layout);
        openRedPacketsIv = findViewById(R.id.iv_open_red_packets);
        redLayout = findViewById(R.id.red_layout);
        tvText = findViewById(R.id.tv_text);
        tvMoney = findViewById(R.id.tv_money);
        tvTips = findViewById(R.id.tv_tips);

        tvText.setVisibility(View.GONE);
        tvMoney.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);

        openRedPacketsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOpenRedPackets();
            }
        });

        // Until the packet is opened, tapping the backdrop behaves like Back. A successful open
        // replaces this listener.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        type = getIntent().getIntExtra("type", 1);

        x = 0;
        // The card starts Tools.dip2px(55) pixels above the passed y. For instance, if that call
        // gives 165, a y extra of 600 yields 435 and a missing extra yields -165.
        y = getIntent().getFloatExtra("y", 0) - Tools.dip2px(getActivity(), 55);
        // Both entry animations end with the card moved down by a quarter of the screen height,
        // for example 480 on a screen 1920 pixels high.
        int h = Tools.getScreenHeight(getActivity()) / 4;
        // Type 1 centers the card horizontally, so only Y needs animating. Both branches run the
        // translation together with a scale from 0.2 to 1 over 500 ms.
        if (type == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            redLayout.setLayoutParams(params);

            ObjectAnimator translationY = ObjectAnimator.ofFloat(redLayout, "translationY", y, h);//设置Y轴平移
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(redLayout, "scaleX", 0.2f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(redLayout, "scaleY", 0.2f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationY, scaleX, scaleY);
            set.setDuration(500);
            set.start();
        } else {
            // For other types the card is aligned to the right edge and starts shifted right by
            // dip2px(50). offsetX is half the screen width minus half of dip2px(244), which is the
            // leftward shift that centers a block of that width. With values 1080 and 732 this
            // gives 540 - 366 = 174, so translationX runs from the start x to -174.
            x = x + (float) Tools.dip2px(getActivity(), 50);
            float offsetX = Tools.getScreenWidth(getActivity()) / 2 - Tools.dip2px(getActivity(), 244) / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            redLayout.setLayoutParams(params);

            ObjectAnimator translationX = ObjectAnimator.ofFloat(redLayout, "translationX", x, -offsetX);//设置X轴平移
            ObjectAnimator translationY = ObjectAnimator.ofFloat(redLayout, "translationY", y, h);//设置Y轴平移
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(redLayout, "scaleX", 0.2f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(redLayout, "scaleY", 0.2f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationX, translationY, scaleX, scaleY);
            set.setDuration(500);
            set.start();
        }
        // The closed-packet image is set here; a successful open swaps it for the opened one.
        openRedPacketsIv.setVisibility(View.VISIBLE);
        openRedPacketsIv.setImageResource(R.drawable.novice_exclusive_open_red_packets);
    }

    /**
     * True while no closing animation is running. It is checked before translationToBack so that
     * repeated Back presses or taps do not start a second exit animation over the first.
     */
    boolean isBackOver = true;

    /**
     * Reverses the entry animation. The card moves from its current translation back to x and y
     * while scaling from 1 to 0.2 over 500 ms. Type 1 leaves X alone because it never translated
     * the card on X.
     */
    private void translationToBack() {
        isBackOver = false;
        if (type == 1) {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(redLayout, "translationY", redLayout.getTranslationY(), y);//设置Y轴平移
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(redLayout, "scaleX", 1f, 0.2f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(redLayout, "scaleY", 1f, 0.2f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationY, scaleX, scaleY);
            set.setDuration(500);

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // The event is posted and the activity finished only when the shrink animation has
                // ended. If getActivity returns null, only the flag is reset.
                @Override
                public void onAnimationEnd(Animator animation) {
                    isBackOver = true;
                    if (getActivity() != null) {
                        EventBus.getDefault().post(new OpenRedEvent(type));
                        redLayout.setVisibility(View.GONE);
                        getActivity().finish();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } else {
            ObjectAnimator translationX = ObjectAnimator.ofFloat(redLayout, "translationX", redLayout.getTranslationX(), x);//设置X轴平移
            ObjectAnimator translationY = ObjectAnimator.ofFloat(redLayout, "translationY", redLayout.getTranslationY(), y);//设置Y轴平移
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(redLayout, "scaleX", 1f, 0.2f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(redLayout, "scaleY", 1f, 0.2f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationX, translationY, scaleX, scaleY);
            set.setDuration(500);

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isBackOver = true;
                    if (getActivity() != null) {
                        EventBus.getDefault().post(new OpenRedEvent(type));
                        redLayout.setVisibility(View.GONE);
                        getActivity().finish();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }
    }

    /**
     * Asks the server to open the packet for the current user's auth and this type.
     */
    private void requestOpenRedPackets() {
        String auth = UserInfo.getInstance().getAuth();
        NoviceExclusiveApi.requestOpenRed(getActivity(), auth, type, new IHttpRequest() {
            @Override
            public void onSucess(String data) {
                // Only an OK response changes the card: it shows the opened image, the "money"
                // amount followed by 元, and the congratulation text. Any other response shows the
                // server's message as a toast and leaves the card as it was.
                if (ToolJson.isResponseOK(data)) {
                    openRedPacketsIv.setImageResource(R.drawable.novice_exclusive_already_red_packets);
                    tvText.setVisibility(View.VISIBLE);
                    tvMoney.setVisibility(View.VISIBLE);
                    JSONObject object = ToolJson.formatJSONDataObject(data);
                    tvMoney.setText(object.optString("money") + "元");
                    tvText.setText("恭喜您获得");
                    // optInt yields 0 when task_num is missing or not a number, so the tip is
                    // hidden in that case. A value of 3, for example, shows the text asking for 3
                    // more tasks before the next packet.
                    if (object.optInt("task_num") > 0) {
                        tvTips.setVisibility(View.VISIBLE);
                        tvTips.setText("继续做" + object.optString("task_num") + "个任务即可获取下一个红包哟");
                    } else {
                        tvTips.setVisibility(View.GONE);
                    }
                    // From now on a backdrop tap runs the exit animation directly, and still only
                    // when no exit is already running.
                    parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isBackOver) {
                                translationToBack();
                            }
                        }
                    });
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(data));
                }
            }

            @Override
            public void onError(String error) {
                // A network failure only logs and shows a toast; the packet stays closed and can
                // be tapped again.
                Log.i("Novice", "Novice = " + error);
                ToolDialog.ShowToast(getActivity(), "网络异常，请稍后再试！");
            }
        });
    }

    /**
     * Passes the packet type as the "type" extra with request code 1. No "y" extra is set here, so
     * the card starts from -dip2px(55) on the Y axis.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, NoviceOpenRedPacketsActivity.class);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. It starts the exit animation, whose end
        // finishes the activity, and it is ignored while that animation runs.
        if (isBackOver) {
            translationToBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the packet image from its view once the activity is destroyed.
        openRedPacketsIv.setImageDrawable(null);
    }
}
