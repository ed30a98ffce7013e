/*
 * Shows the list of ad-platform entries fetched from the server and opens the chosen one through
 * AdvertUtils. onCreate wires the title bar, the loading and error overlay, the list and the
 * records button, then sends the first request. The callbacks that parse the response feed a
 * Handler, and its message codes drive the list refresh, the error overlay and toasts. Entries
 * live in the static list, which the adapter and the click listener read by position. On destroy,
 * the shared AdvertUtils connection is closed if one exists.
 */
package com.melvilia.zuan.module.taskhall.advert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.gettongji.ToolTJ;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.guide.GuideActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.zy.phone.SDKInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry screen for the ad-platform list; gotoActivity starts it from any Context.
 */
public class ActAdvertList extends BaseActivity {
    private View networkErrorLayout;
    private View commonLoadingLayout;
    private ListView listview;
    private BaseAdapter adapter;
    /**
     * Static, so every instance shares it. It is cleared when each request starts and holds only
     * the items that AdvertUtils.initDrawable accepted.
     */
    public static List<Item> list = new ArrayList<Item>();
    /**
     * Routes results by msg.what: 0 refreshes the adapter and hides both overlays, 1 shows the
     * error overlay, 2 toasts msg.obj as text, and 3 initializes the SDK with msg.obj and the
     * user's auth.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    missLoading();
                    break;
                case 1:
                    showError();
                    break;
                case 2:
                    // msg.obj must be set for this code; both senders pass a string through
                    // obtainMessage.
                    ToolDialog.ShowToast(ActAdvertList.this, msg.obj.toString());
                    break;
                case 3:
                    SDKInit.initAd(ActAdvertList.this, msg.obj.toString(), UserInfo.getInstance().getAuth());
                    break;
            }
        }
    };
    private TextView tv_tips;

    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, ActAdvertList.class);
        // NEW_TASK allows the caller to be a non-Activity Context, such as a service or the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hall_advertlist);
        initTitle();
        initLoading();
        initListview();
        initView();
        // Runs after initLoading and initListview, because the request callbacks use the overlay
        // views and the adapter that those calls create.
        initAdverList();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
    }

    private void initView() {
        tv_tips = ((TextView) findViewById(R.id.textView1));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActAdvertList.this, ActJifenRecodList.class);
                // Only url and title are passed, so the records screen gets no channels extra and
                // its channels field stays null.
                intent.putExtra("url", HttpUrl.getInstance().getUrl(1002));
                intent.putExtra("title", "积分奖励记录");
                startActivity(intent);
            }
        });
    }

    /**
     * One ad-platform row, built from one element of the response's data array. getView unboxes
     * drawableId into setImageResource, so any item that is shown needs it set.
     */
    public static class Item {
        public String name;
        public String intro;
        public String marking;//用于标示广告平台
        public String amount;
        public String ip_permit;
        public String limits;
        public String id;
        public String tips;
        public String limitip;
        public String key1;
        public String key2;
        public String permit_status;
        public boolean isInit = false;
        public Integer drawableId;
    }

    private void initLoading() {
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole request, which clears the shared list again before
                // reloading it.
                initAdverList();
            }
        });
    }

    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void showError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
    }

    private void missLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);
    }

    private void initAdverList() {
        showLoading();
        // The list is emptied at once, but the adapter is only told after message 0 arrives.
        list.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", UserInfo.getInstance().getAuth());
        // Sets the encryption parameter to the RSA constant for this post.
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1044), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On status 0 the code opens GuideActivity, fills the tips banner and parses
                    // the entries. Any other status only toasts the server message and leaves the
                    // overlay as it is.
                    if (object.optInt("status") == 0) {
                        GuideActivity.gotoActivity(getActivity());
                        String tips = object.optString("tips");
                        // optString returns an empty string for a missing key, so an absent or
                        // empty tips value hides the banner, and any other value is rendered as
                        // HTML.
                        if (TextUtils.isEmpty(tips)) {
                            tv_tips.setVisibility(View.GONE);
                        } else {
                            tv_tips.setVisibility(View.VISIBLE);
                            tv_tips.setText(Html.fromHtml(tips));
                        }
                        try {
                            JSONArray array = object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is converted into an Item. initDrawable decides
                                // whether the item is kept, so rejected platforms never reach the
                                // list.
                                ActAdvertList.Item item = (Item) ToolJson.JsonStringTObject(array.getString(i), Item.class);
                                if (AdvertUtils.initDrawable(item)) {
                                    list.add(item);
                                }
                            }
                            // Sent only after the whole array parsed. An exception partway through
                            // sends 1 instead, and the items added before it stay in the static
                            // list.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(2, object.optString(Constants.RESULT_MESSAGE)));
                    }
                } catch (Exception e) {
                    // Catches a result that is not valid JSON, or anything else that throws in the
                    // status-0 path outside the inner try.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(String error) {
                handler.sendMessage(handler.obtainMessage(2, error));
            }
        });
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText("网盟赚钱大厅");
        ImageView titleImgRight = (ImageView) findViewById(R.id.title_right_img);
        titleImgRight.setVisibility(View.VISIBLE);
        // The right title area opens a WebViewActivity with a help page URL and title.
        findViewById(R.id.layout_right).setClickable(true);
        titleImgRight.setImageResource(R.drawable.wenhao);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setClickable(true);
        findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", HttpUrl.getInstance().getUrl(1003));
                intent.putExtra("title", "帮助指南");
                startActivity(intent);
            }
        });
    }

    private void initListview() {
        listview = (ListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setClickable(true);
        listview.setLongClickable(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any exception from launching the platform becomes a fixed toast rather than
                    // a crash.
                    AdvertUtils.goToAdvertItem(list.get(position), ActAdvertList.this);
                }catch (Exception e){
                    ToolDialog.ShowToast(ActAdvertList.this, "启动服务失败咯，请联系我们");
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // convertView is reused when present, and its ViewHolder comes from the tag, so
            // findViewById runs only when a row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActAdvertList.this).inflate(R.layout.item_list_text, null);
                holder = new ViewHolder();
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.textview2);
                holder.line1 = convertView.findViewById(R.id.line1);
                holder.line2 = convertView.findViewById(R.id.line2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActAdvertList.Item item = list.get(position);
            holder.textView1.setText(item.name);
            holder.textView2.setText(item.intro);
            holder.imageView1.setImageResource(item.drawableId);

            // line1 is hidden on the first row and line2 is shown only on the last. With 3 rows:
            // row 0 shows neither line, row 1 shows line1, and row 2 shows line1 and line2.
            if (position == 0) {
                holder.line1.setVisibility(View.GONE);
            } else {
                holder.line1.setVisibility(View.VISIBLE);
            }

            if (position == list.size() - 1) {
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.line2.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView textView1;
            public TextView textView2;
            public View line1;
            public View line2;
            public ImageView imageView1;
        }
    }

    @Override
    protected void onPause() {
        // ToolTJ.doPost is called on every pause, before the superclass handles it.
        ToolTJ.doPost();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The connection is static on AdvertUtils, so closing it here affects anything else that
        // holds it.
        if (AdvertUtils.appConnectSydedor != null) {
            AdvertUtils.appConnectSydedor.close();
        }
        super.onDestroy();
    }
}
