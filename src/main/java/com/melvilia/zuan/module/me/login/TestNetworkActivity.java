/*
 * Checks whether three server endpoints can be reached and shows each result as a row in a list.
 * initData builds the three NetInfo rows with their URLs and a "checking" text, and request then
 * posts to every URL in one pass. Each callback writes its outcome and elapsed time back into its
 * own row and refreshes the adapter. CommonAdapter turns each row's status into a text colour and
 * decides whether its progress bar shows.
 */
package com.melvilia.zuan.module.me.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.AppRequestManager;
import com.melvilia.tool.download.manager.TitleBarManager;
import org.xutils.common.Callback;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestNetworkActivity extends BaseActivity {

    /**
     * List shown with pull-to-load and pull-to-refresh both turned off in initData.
     */
    private XListView listView;

    private CommonAdapter adapter;

    /**
     * Rows shown by the adapter; the request callbacks update these objects in place rather than
     * replacing them.
     */
    private List<NetInfo> listNetInfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData because initData sets the adapter on listView, and
        // request runs last so every row exists before any callback can touch it.
        setContentView(R.layout.test_network_layout);
        initView();
        initData();
        request();
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.listview);
        TitleBarManager.newInstance(getActivity()).setBack().setStatusBarColor().setTitle("网络检测");
    }

    private void initData() {
        NetInfo netInfoOne = new NetInfo();
        netInfoOne.setTitle("大厅网络检测");
        // The numeric codes pick each row's URL from HttpUrl; rows two and three receive the same
        // request parameters, which are built in request.
        netInfoOne.setUrl(HttpUrl.getInstance().getUrl(1001));
        netInfoOne.setResult("检测中...");

        NetInfo netInfoTwo = new NetInfo();
        netInfoTwo.setTitle("任务详情网络检测");
        netInfoTwo.setResult("检测中...");
        netInfoTwo.setUrl(HttpUrl.getInstance().getUrl(1047));

        NetInfo netInfoThree = new NetInfo();
        netInfoThree.setTitle("应用详情网络检测");
        netInfoThree.setResult("检测中...");
        netInfoThree.setUrl(HttpUrl.getInstance().getUrl(1049));

        listNetInfo.add(netInfoOne);
        listNetInfo.add(netInfoTwo);
        listNetInfo.add(netInfoThree);

        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    private void request() {
        for (int i = 0; i < listNetInfo.size(); i++) {
            NetInfo netInfo = listNetInfo.get(i);
            // seconds first holds the start timestamp in milliseconds, and onSuccess later
            // replaces it with the elapsed time.
            netInfo.setSeconds(System.currentTimeMillis());
            HashMap<String, Object> parameter = new HashMap<>();
            // The first row sends type, pagesize and an encryption flag; the other rows send a
            // fixed taskid plus values from ToolMobile and IDKeyUtils.
            if (i == 0) {
                parameter.put("auth", UserInfo.getInstance().getAuth());
                parameter.put("type", "0");
                parameter.put("pagesize", "10");
                parameter.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            } else {
                parameter.put("auth", UserInfo.getInstance().getAuth());
                parameter.put("taskid", "1");
                parameter.put("cdkey", ToolMobile.getCDKey(getApplicationContext()));
                parameter.put("ickey", IDKeyUtils.getIDkey(getApplicationContext()));
                parameter.put("phonename", ToolMobile.getPhoneName());
            }
            // Each callback captures the netInfo of its own loop pass, so results land on the
            // right row whatever order the responses return in.
            AppRequestManager.post(netInfo.getUrl(), parameter, new Callback.CacheCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Status 2 makes the adapter show the text in red and hide the progress bar.
                    netInfo.setResult("连接失败");
                    netInfo.setStatus(2);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public boolean onCache(String result) {
                    // Returning false means a cached result is not accepted, so the timing
                    // reflects the network response.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    // Elapsed time under a second is shown in milliseconds, and otherwise in whole
                    // seconds by integer division: 1500 ms shows as 1 second, while 800 ms shows
                    // as 800 milliseconds.
                    long seconds = System.currentTimeMillis() - netInfo.getSeconds();
                    if (seconds >= 1000) {
                        seconds = seconds / 1000;
                        netInfo.setSeconds(seconds);
                        netInfo.setResult("连接正常(" + seconds + "秒)");
                    } else {
                        netInfo.setSeconds(seconds);
                        netInfo.setResult("连接正常(" + seconds + "毫秒)");
                    }
                    netInfo.setStatus(1);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });
        }
    }

    /**
     * Status 0 shows black text with the spinner visible, status 1 shows green text, and any other
     * value shows red text; the spinner is hidden whenever the status is not 0.
     */
    class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listNetInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return listNetInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views are reused when given, but the three child views are looked up
                // again on every call.
                convertView = getLayoutInflater().inflate(R.layout.test_network_listview_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView result = (TextView) convertView.findViewById(R.id.result);
            ProgressBar loadingBar = (ProgressBar) convertView.findViewById(R.id.loading_progressbar);
            NetInfo info = listNetInfo.get(position);
            title.setText(info.getTitle());
            if (info.getStatus() == 0) {
                result.setText(info.getResult());
                result.setTextColor(getResources().getColor(R.color.theme_black_textcolor));
                loadingBar.setVisibility(View.VISIBLE);
            } else if (info.getStatus() == 1) {
                result.setText(info.getResult());
                result.setTextColor(getResources().getColor(R.color.tool_green));
                loadingBar.setVisibility(View.GONE);
            } else {
                result.setText(info.getResult());
                result.setTextColor(getResources().getColor(R.color.tool_red));
                loadingBar.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class NetInfo {
        private String url;
        private String title;
        private String result;
        private int status; //0:检测中, 1:检测完成,网络连接正常, 2:检测完成，网络连接失败
        /**
         * Holds the start time in milliseconds while the check runs, then the elapsed value: whole
         * seconds if at least 1000 ms passed, otherwise milliseconds.
         */
        private long seconds;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getSeconds() {
            return seconds;
        }

        public void setSeconds(long seconds) {
            this.seconds = seconds;
        }
    }

}
