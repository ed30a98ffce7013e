/*
 * Shows exchange categories in a grid, reading them from a static list that requestExchangeItem
 * fills from a POST response, where only switched-on entries are kept. The adapter reads that list
 * directly, so an empty list gives an empty grid. Taps route by category type and mode to other
 * screens, and each such route then closes this screen after a delay. finish is overridden so that
 * every close plays the theme's close animations, which are read once in onCreate.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeCategory;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ExchangeCenterActivity extends BaseActivity {

    private GridView gridView;
    private CommonAdapter adapter;

    /**
     * Both ids are resource ids found in the theme's window animation style; each stays 0 when the
     * theme or style defines none.
     */
    protected int activityCloseEnterAnimation;// 退出动画
    protected int activityCloseExitAnimation;//退出动画
    private TextView exchangeRecordTextView;
    private ImageView exchangeWenHao;

    /**
     * One static list shared by the writer, requestExchangeItem, and the readers, the adapter and
     * the click handler; it is replaced only on an OK response, so a failed request keeps the
     * previous entries.
     */
    public static List<ExchangeCategory> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_exchange_center2);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A tap on the outer layout finishes at once, while the routes below call close, which
        // waits 500 ms first.
        findViewById(R.id.parent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Two-step lookup: first the theme's windowAnimationStyle resource, then the two close
        // animations inside that style; each TypedArray is recycled right after it is read.
        int[] attrsAnimation = new int[]{android.R.attr.windowAnimationStyle};
        TypedArray typedArrayAnimation = getTheme().obtainStyledAttributes(attrsAnimation);
        int windowAnimationStyleResId = typedArrayAnimation.getResourceId(0, 0);
        typedArrayAnimation.recycle();

        int[] attrsAnimationStyle = new int[]{
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation,
        };
        TypedArray typedArrayAnimationStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, attrsAnimationStyle);
        activityCloseEnterAnimation = typedArrayAnimationStyle.getResourceId(0, 0);
        activityCloseExitAnimation = typedArrayAnimationStyle.getResourceId(1, 0);
        typedArrayAnimationStyle.recycle();

        // initView must run first because initData sets the adapter on the GridView that initView
        // looks up.
        initView();
        initData();
    }


    private void initData() {
        adapter = new CommonAdapter();
        gridView.setAdapter(adapter);
    }

    public void liuLiang(ExchangeCategory category) {
        Intent i = new Intent();
        i.putExtra("category", category);
        i.setClass(getActivity(), ExchangeLiuLiangActivity.class);
        startActivity(i);
        close();
    }


    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);

        exchangeWenHao = findViewById(R.id.exchange_wen_hao);
        exchangeRecordTextView = findViewById(R.id.exchange_record_textview);
        exchangeRecordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(getActivity(), ExchangeRecordActivity.class);
                startActivity(i);
                close();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ExchangeCategory category = list.get(i);
                // Example: a type 7 category opens the traffic screen; a type 3 category only
                // shows a toast and leaves this screen open; any other type goes on to the
                // mode-based screen choice.
                if (category.getType() == 7) {
                    liuLiang(category);
                } else if (category.getType() == 3) {
                    ToolDialog.ShowToast(getActivity(), "该功能正在完善中");
                } else {
                    startToExchangeWebViewActivity(category);
                }
            }
        });
        exchangeWenHao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    WebViewActivity.launch(getActivity(), "帮助说明", HttpUrl.getInstance().getUrl(1043));
                }
                close();
            }
        });
    }

    class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the category; the click handler reads the category from
            // the list by index instead.
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused and only rebound; new rows are inflated without a parent.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_exchange_center_gridview_item, null);
            }
            ExchangeCategory category = list.get(i);
            ImageView logoImg = convertView.findViewById(R.id.logo);
            TextView name = convertView.findViewById(R.id.name);

            logoImg.setImageResource(category.getLogo());
            name.setText(category.getName());
            return convertView;
        }
    }


    public static void requestExchangeItem(final Activity activity, final IHttpRequest callback) {
        Map<String, String> map = new HashMap<>();
        // The request carries one fixed entry asking for RSA encryption and no other parameters.
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(activity, map, HttpUrl.getInstance().getUrl(1039), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                if (ToolJson.isResponseOK(response)) {
                    // Clearing happens only after the response checks OK, so the old list survives
                    // error responses.
                    list.clear();
                    JSONArray array = ToolJson.formatJSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        ExchangeCategory category = ExchangeCategory.prase2Json(array.optJSONObject(i));
                        // only categories that are switched on are shown
                        if(category.getOnOrOff()==1) {
                            list.add(category);
                        }
                    }
                    // The caller's callback runs only for an OK response; a non-OK response shows
                    // the server message as a toast and calls neither onSucess nor onError.
                    callback.onSucess(response);
                } else {
                    ToolDialog.ShowToast(activity, ToolJson.getResponseMessage(response));
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(activity, "请求异常");
                callback.onError(error);
            }
        });
    }


    private void startToExchangeWebViewActivity(ExchangeCategory category) {
        Intent intent = new Intent();
        intent.putExtra("category", category);
        // Mode 0 opens the money exchange screen; any other mode opens the web view screen, with
        // the category passed in both cases.
        intent.setClass(getActivity(), category.getMode() == 0 ? ExchangeMoneyActivity.class : ExchangeWebViewActivity.class);
        startActivity(intent);
        close();
    }

    public void close() {
        // The Handler is bound to the calling thread's looper; finish runs 500 ms later, so the
        // newly started screen opens while this one is still present.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the close animations read from the theme replace the default
        // transition; with both ids 0 the transition has no animation.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }
}
