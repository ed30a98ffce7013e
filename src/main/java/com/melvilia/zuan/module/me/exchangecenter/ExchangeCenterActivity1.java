/*
 * Shows the exchange center screen, where server-defined exchange categories are listed and the
 * user's balance is animated whenever money-change callbacks arrive. On create it loads the
 * categories into the static listItem and fetches a count for the header. Tapping a category
 * requires login and then asks the server whether the app must be updated or a WeChat check is
 * needed. With no check, it opens an exchange screen directly; with a check, a third-party WeChat
 * login runs and its callbacks either pass the profile to LoginUtils.doLogin or compare it with
 * the stored WeChat id before routing. The tapped category is kept in exchangeCategory so these
 * asynchronous callbacks, which don't receive it, can still route to the right screen.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.share.ShareContent;
import com.melvilia.tool.view.RiseNumberTextView;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.listview.MyListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.base.CheckActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeCategory;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.login.bean.ILoginView;
import com.melvilia.zuan.module.me.login.login.bean.LoginUtils;
import com.melvilia.zuan.module.me.login.login.third.IPlatFormListener;
import com.melvilia.zuan.module.me.login.login.third.ThirdPlatform;
import com.melvilia.zuan.module.me.login.login.third.ThirdUser;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.advert.ActAdvertList;
import com.melvilia.zuan.module.tasklist.ActTaskListNew;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.money.IMoneyChanged;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 兑换中心
 */
public class ExchangeCenterActivity1 extends BaseActivity implements IMoneyChanged, IPlatFormListener, ILoginView {
    private MyListView listView;
    /**
     * Static, so it outlives any one instance of the screen; it is cleared and refilled only when
     * a category response succeeds, and the adapter reads it directly for count, items and rows.
     */
    public static List<ExchangeCategory> listItem = new ArrayList<>();
    /**
     * Last category tapped in the list, set in the row click before the check flow starts; null
     * until the first tap, and requestCheckWX reads its type, so it must be set before that
     * request is made.
     */
    private ExchangeCategory exchangeCategory;
    private View commonProblemLayout;
    private RiseNumberTextView myBalance;
    /**
     * Created only after the user confirms the WeChat check dialog; each of the success, cancel
     * and error callbacks destroys it when it is non-null.
     */
    private ThirdPlatform platform;//第三方提供的wx登录
    private CommonAdapter adapter;
    /**
     * Holds the "mid" field of the response handled in requestShareKey.
     */
    private String shareKey;
    private View exchangeRecordLayout;
    private TextView exchangeNum;
    /**
     * Count returned with the share key; only a positive value is shown in exchangeNum.
     */
    private int num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_center);
        // The ShareContent flag is also cleared in onDestroy and finish, so it is false both while
        // this screen opens and after it closes.
        ShareContent.isUsedNewWx = false;
        initView();
        // The two requests run independently, so their responses may arrive in either order.
        requestExchangeItem();
        requestShareKey();
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity())
                .setStatusBarColor()
                .setBack()
                .setTitle("兑换中心");
        commonProblemLayout = findViewById(R.id.common_problem_layout);
        exchangeRecordLayout = findViewById(R.id.exchange_record_layout);
        myBalance = (RiseNumberTextView) findViewById(R.id.my_balance);
        listView = (MyListView) findViewById(R.id.listview);
        exchangeNum = (TextView) findViewById(R.id.exchange_num);
        // The adapter is attached before any data arrives, so the list stays empty until
        // requestExchangeItem calls notifyDataSetChanged.
        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        commonProblemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(getActivity(), "帮助说明", HttpUrl.getInstance().getUrl(1043));
            }
        });
        exchangeRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record screen needs a logged-in user; otherwise a two-button dialog is shown
                // whose confirm opens ActLogin for result with request code 1, and the click
                // returns without opening the records.
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener listener = new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ActLogin.class);
                            intent.putExtra("loginresult", "true");
                            getActivity().startActivityForResult(intent, 1);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能兑换奖励，你确定现在登录吗？", getActivity(), listener);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExchangeRecordActivity.class);
                startActivity(intent);
            }
        });
        // The listener handed to refresh repeats the category request, so retrying reuses the same
        // loading and error-page handling.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExchangeItem();
            }
        });
        // Paired with the unregister call in onDestroy.
        ToolUpdateMoney.getInstall().register(this);
    }


    /**
     * Offers ways to earn more balance: the task and advert rows each dismiss the dialog, open
     * their list screen and finish this screen, while cancel only dismisses it.
     */
    private void showBalanceUnEnoughDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exchange_center_layout, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_ToolCustomDialog);
        // The layout was inflated without a parent, so wrap-content parameters are supplied here
        // explicitly.
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View taskLayout = view.findViewById(R.id.task_layout);
        View wangMengLayout = view.findViewById(R.id.wang_meng_layout);
        View shareShouTuLayout = view.findViewById(R.id.share_shoutu_layout);
        View cancelLayout = view.findViewById(R.id.cancel_layout);

        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ActTaskListNew.class);
                startActivity(intent);
                finish();
            }
        });

        wangMengLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ActAdvertList.class);
                startActivity(intent);
                finish();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    /**
     * Hides the error page, shows the loading page and posts an RSA-marked request. On an OK
     * response it rebuilds listItem from the JSON array, keeping only categories whose getOnOrOff
     * is 1; for example, four entries with two switched off leave two rows. A non-OK response
     * shows the error page with the server message, and a network error shows the error page with
     * a generic toast.
     */
    public void requestExchangeItem() {
        showOrHideErrorPage(View.GONE);
        showOrHideLoadPage(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1039), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                showOrHideLoadPage(View.GONE);
                if (ToolJson.isResponseOK(response)) {
                    showOrHideErrorPage(View.GONE);
                    // Clearing happens only after a good response, so a failed retry leaves the
                    // earlier items in listItem.
                    listItem.clear();
                    JSONArray array = ToolJson.formatJSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        ExchangeCategory cate = ExchangeCategory.prase2Json(array.optJSONObject(i));
                        //只显示开启的兑换类型
                        if (cate.getOnOrOff() == 1) {
                            listItem.add(cate);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showOrHideErrorPage(View.VISIBLE);
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(response));
                }
            }

            @Override
            public void onError(String error) {
                showOrHideErrorPage(View.VISIBLE);
                ToolDialog.ShowToast(getActivity(), "请求异常");
            }
        });
    }

    /**
     * Sends only the auth token. On an OK response it stores "mid" and "num"; a num of 3, for
     * example, renders the text with the 3 in orange. Non-OK responses and network errors leave
     * the view unchanged.
     */
    private void requestShareKey() {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1072), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                if (ToolJson.isResponseOK(response)) {
                    JSONObject object = ToolJson.formatJSONObject(response);
                    shareKey = object.optString("mid");
                    num = object.optInt("num");
                    // optInt yields 0 when "num" is missing, so an absent count hides the view
                    // just as a zero count does.
                    if (num > 0) {
                        exchangeNum.setText(Html.fromHtml("共<font color='#ff6600'>" + num + "</font>次"));
                        exchangeNum.setVisibility(View.VISIBLE);
                    } else {
                        exchangeNum.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Carries the server's answer to the check request: the WeChat check flag, profile nickname
     * and avatar, and an upgrade status.
     */
    public interface OnNeedVerifyWXCallback {
        public void onNeedVerifyWXCallback(int needWX, String nickname, String avatar, int upgrade_status);

    }

    /**
     * Shows a loading dialog and posts the auth token, device idkey, app version code and the
     * selected category's type, which is why exchangeCategory must already be set. The loading
     * dialog is dismissed on every outcome. On an OK response the four fields go to the callback,
     * with optInt giving 0 for missing flags; otherwise the server message or the error text is
     * toasted.
     */
    private void requestCheckWX(final OnNeedVerifyWXCallback onNeedVerifyWXCallback) {
        ToolDialog.showLoadingDialog(this, "请求中...");
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("idkey", IDKeyUtils.getIDkey(this));
        map.put("vercode", CommonUtils.getVersionCode(this) + "");
        map.put("exchangeType", exchangeCategory.getType() + "");
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1086), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                ToolDialog.dismissDialog();
                if (ToolJson.isResponseOK(response)) {
                    JSONObject object = ToolJson.formatJSONObject(response);
                    onNeedVerifyWXCallback.onNeedVerifyWXCallback(object.optInt("check_wx"), object.optString("nickname"), object.optString("avatar"), object.optInt("upgrade_status"));
                } else {
                    ToolDialog.ShowToast(getActivity(), JSONUtils.getMessage(response));
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.dismissDialog();
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    /**
     * Formats the user's credits with Tools.getDefartMoney, parses the result as a float and
     * animates the counter over 1000 ms; if parsing or the animation throws, the formatted text is
     * set directly without animation.
     */
    @Override
    public void onMoneyChanged() {
        try {
            myBalance.withNumber(Float.parseFloat(Tools.getDefartMoney(UserInfo.getInstance().getCredits())));
            myBalance.setDuration(1000L);
            myBalance.start();
        } catch (Exception e) {
            e.printStackTrace();
            myBalance.setText(Tools.getDefartMoney(UserInfo.getInstance().getCredits()));
        }
    }

    /**
     * Backed by the static listItem; item ids are simply the row positions.
     */
    class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field and the click listener are set again on
            // each bind to overwrite the previous category's values.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_exchange_center_listview_item, null);
            }
            final ExchangeCategory category = listItem.get(position);
            ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView tips = (TextView) convertView.findViewById(R.id.tips);
            // The category's logo value is used as a drawable resource id, and its tips are
            // rendered as HTML.
            logo.setImageResource(category.getLogo());
            name.setText(category.getName());
            tips.setText(Html.fromHtml(category.getTips()));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the flow starts so that the later WeChat callbacks, which only
                    // see the user, know which category to open.
                    exchangeCategory = category;
                    startToExchangeWebViewActivity(category);
                }
            });
            return convertView;
        }
    }

    /**
     * Called when WeChat authorization succeeds. It dismisses the loading dialog, releases the
     * platform and saves the nickname and avatar. If no WeChat id is stored, it runs a third-party
     * login through LoginUtils with this activity as the view. If an id is stored, a mismatch
     * shows a dialog leading to ActPerson, while a match toasts and opens the exchange screen for
     * exchangeCategory.
     */
    @Override
    public void onSucessLogin(final ThirdUser user) {
        ToolDialog.dismissDialog();
        if (platform != null) {
            platform.destoryPlatform();
        }
        // Kept in fields because onSucessDoFinish gets no user argument yet needs these values for
        // type-3 categories.
        nicknameStr = user.nickname;
        avataStr = user.avatar;
        if (TextUtils.isEmpty(UserInfo.getInstance().getWx_id())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("auth", UserInfo.getInstance().getAuth());
            map.put("userid", user.userid);
            map.put("nickname", user.nickname);
            map.put("avatar", user.avatar);
            map.put("gender", user.gender);
            map.put("appid", "2");
            map.put("logintype", ThirdPlatform.TYPE_WX);
            // The user key is the MD5 of the WeChat user id joined with the platform type
            // constant.
            map.put("userkey", Encrpty_MD5.getMd5(user.userid + ThirdPlatform.TYPE_WX));
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            LoginUtils.doLogin(ExchangeCenterActivity1.this, map, ExchangeCenterActivity1.this, ThirdPlatform.TYPE_WX);
        } else if (user != null) {
            if (!UserInfo.getInstance().getWx_id().equals(user.userid)) {
                ToolDialog.showOneBtnDialog("亲，您当前绑定的微信和需要提现的微信不一致。", getActivity(), "知道了，去解绑",
                        new ToolDialog.IDialogOkOnlickListener() {
                            @Override
                            public void onclick(View view) {
                                Intent it = new Intent(getActivity(), ActPerson.class);
                                startActivityForResult(it, 0);
                            }
                        });
            } else {
                if (exchangeCategory != null) {
                    ToolDialog.ShowToast(getBaseContext(), "校验成功，进入" + exchangeCategory.getName() + "兑换");
                    Intent intent = new Intent();
                    intent.putExtra("category", exchangeCategory);
                    // Routing rule shared with onSucessDoFinish and the direct path: a non-zero
                    // mode always opens ExchangeWebViewActivity; with mode 0, type 3 opens
                    // ExchangeWeChatActivity and any other type opens ExchangeMoneyActivity. For
                    // example, type 3 with mode 1 opens the web view but still carries the
                    // nickname and avatar.
                    if (exchangeCategory.getType() == 3) {
                        intent.putExtra("nickname", user.nickname);
                        intent.putExtra("avatar", user.avatar);
                        intent.setClass(getActivity(), exchangeCategory.getMode() == 0 ? ExchangeWeChatActivity.class : ExchangeWebViewActivity.class);
                    } else {
                        intent.setClass(getActivity(), exchangeCategory.getMode() == 0 ? ExchangeMoneyActivity.class : ExchangeWebViewActivity.class);
                    }
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Left empty; after the third-party login, routing happens in onSucessDoFinish instead.
     */
    @Override
    public void onLoginSucess() {
    }

    /**
     * Written in onSucessLogin and read only in onSucessDoFinish.
     */
    private String nicknameStr;
    private String avataStr;
    @Override
    public void onCancleLogin() {
        if (platform != null) {
            platform.destoryPlatform();
        }
        ToolDialog.ShowToast(getBaseContext(), "授权取消");
        ToolDialog.dismissDialog();
    }

    @Override
    public void onError() {
        if (platform != null) {
            platform.destoryPlatform();
        }
        ToolDialog.ShowToast(getBaseContext(), "授权失败");
        ToolDialog.dismissDialog();
    }

    @Override
    public void onLoiginEroor(String code, String message) {
        // Code "11" gets a dialog that renders the message as HTML and offers to open ActPerson;
        // every other code only toasts the message.
        if ("11".equals(code)) {
            ToolDialog.showTwoBtnDialog(Html.fromHtml(message), getActivity(), "温馨提示", "去解绑", "知道了",
                    new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            ActPerson.launch(getActivity());
                        }
                    }, null);
        } else {
            ToolDialog.ShowToast(getApplicationContext(), message);
        }
    }

    /**
     * Runs after the login flow started in onSucessLogin and routes by the same rule as that
     * method, using the nickname and avatar saved there; it does nothing if no category was
     * tapped.
     */
    @Override
    public void onSucessDoFinish() {
        if (exchangeCategory != null) {
            Intent intent = new Intent();
            intent.putExtra("category", exchangeCategory);
            if (exchangeCategory.getType() == 3) {
                intent.putExtra("nickname",nicknameStr);
                intent.putExtra("avatar", avataStr);
                intent.setClass(getActivity(), exchangeCategory.getMode() == 0 ? ExchangeWeChatActivity.class : ExchangeWebViewActivity.class);
            } else {
                intent.setClass(getActivity(), exchangeCategory.getMode() == 0 ? ExchangeMoneyActivity.class : ExchangeWebViewActivity.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Returns 0 for any input Integer.parseInt rejects; for example, "12" gives 12, while "abc" or
     * null gives 0.
     */
    private int parseInt(String numStr) {
        try {
            return Integer.parseInt(numStr);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Routes a tapped category. Without login, it shows the login prompt and stops. Otherwise it
     * asks the server first: an upgrade status of 1 opens CheckActivity and stops, a check flag of
     * 1 asks the user to confirm a WeChat check, and any other answer opens the exchange screen
     * directly using the server's nickname and avatar.
     */
    private void startToExchangeWebViewActivity(final ExchangeCategory exchange) {
        if (!UserInfo.getInstance().isLogin()) {
            ToolDialog.IDialogOkOnlickListener listener = new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActLogin.class);
                    intent.putExtra("loginresult", "true");
                    getActivity().startActivityForResult(intent, 1);
                }
            };
            ToolDialog.showTwoBtnDialog("需要登录才能兑换奖励，你确定现在登录吗？", getActivity(), listener);
            return;
        }
        requestCheckWX(new OnNeedVerifyWXCallback() {
            @Override
            public void onNeedVerifyWXCallback(int needWX, final String nickname, final String avatar, int upgrade_status) {
                // The response arrives asynchronously, so it is ignored if the screen has gone or
                // is finishing, since dialogs and activity launches need a live activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (upgrade_status == 1) {
                        CheckActivity.startToCheckActivity(getActivity(), 2, "当前版本过低，请更新最新版本进行兑换！");
                        return;
                    }
                    if (needWX == 1) {
                        //需要校验
                        ToolDialog.showTwoBtnDialog(Html.fromHtml("为了您的资金安全，本次提现需要校验您的微信账号状态是否正常。"), getActivity(), "温馨提示", "确 定", "取 消",
                                new ToolDialog.IDialogOkOnlickListener() {
                                    @Override
                                    public void onclick(View view) {
                                        ToolDialog.showLoadingDialog(getActivity(), "校验中…….");
                                        // A new platform is created on each confirmation; its
                                        // result comes back through onSucessLogin, onCancleLogin
                                        // or onError on this activity.
                                        platform = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_WX);
                                        platform.setiPlatFormListener(ExchangeCenterActivity1.this);
                                        platform.doLogin(ExchangeCenterActivity1.this);
                                    }
                                }, null);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("category", exchange);
                        if (exchange.getType() == 3) {
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("avatar", avatar);
                            intent.setClass(getActivity(), exchange.getMode() == 0 ? ExchangeWeChatActivity.class : ExchangeWebViewActivity.class);
                        } else {
                            intent.setClass(getActivity(), exchange.getMode() == 0 ? ExchangeMoneyActivity.class : ExchangeWebViewActivity.class);
                        }
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Sends the auth token and the WeChat profile fields as a GET request and hands the response
     * to the caller's request callback.
     */
    private void requestUpdateWXInfo(ThirdUser user, IHttpRequest request) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("userid", user.userid);
        map.put("avatar", user.avatar);
        map.put("gender", user.gender);
        map.put("nickname", user.nickname);
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1087), request);
    }

    @Override
    protected void onResume() {
        // Requests the current money each time the screen returns to the foreground, passing no
        // callback of its own.
        ToolUpdateMoney.getMoney(null);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared flag again and removes this screen from the money listeners registered
        // in initView.
        ShareContent.isUsedNewWx = false;
        ToolUpdateMoney.getInstall().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Cleared here as well because finish runs before onDestroy, so the flag is already false
        // once the screen starts closing.
        ShareContent.isUsedNewWx = false;
        super.finish();
    }

    public static void startToExchangeCenterActivity1(Context context){
        Intent intent = new Intent();
        // NEW_TASK lets a context that is not an activity, such as an application context, start
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context,ExchangeCenterActivity1.class);
        context.startActivity(intent);
    }
}
