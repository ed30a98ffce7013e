/*
 * Shows a paged list of invitation records for the uid passed in the activity intent. onCreateView
 * builds the view once and asks for page 1. Load-more and the error page's refresh button both go
 * through requestRecord, and the isRequestOver flag lets only one request run at a time. Each
 * response is parsed into Invitation objects that are appended to listItem, which CommonAdapter
 * renders row by row. pageIndex moves forward only when a page brings items. getType here returns
 * TUDI, so the branches that prepend and draw a master entry for ALL are not taken.
 */
package com.melvilia.zuan.module.me.usercenter.usershitu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeItem;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.usercenter.UserCenterActivity;
import com.melvilia.zuan.module.me.usercenter.usershitu.entity.Invitation;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShituListFragment extends BaseFragment{
    /**
     * These type codes are sent as the request's type parameter; ALL also turns on the master row.
     */
    public static final String TUDI = "0";
    public static final String TUSUN = "1";
    public static final String ALL = "2";
    /**
     * The 1-based page to request next; refresh resets it to 1.
     */
    private int pageIndex = 1;
    private XListView listView ;
    private CommonAdapter adapter;
    private String uid;
    /**
     * True while no request is running; it is set false before sending and back to true in both
     * callbacks.
     */
    private boolean isRequestOver = true;
    /**
     * The adapter's data source; a successful page-1 response clears it before new items are
     * appended.
     */
    private List<Invitation> listItem = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view outlives the fragment's view, for example inside a ViewPager, so the view
        // setup and the first request run only once.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.user_shitu_list_layout, null);
            initView();
            requestRecord();
        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，否则在viewpager中使用会导致报错
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        // The uid comes from the hosting activity's intent extra "uid", and it is null when that
        // extra is absent.
        uid = getActivity().getIntent().getStringExtra("uid");
        listView = (XListView) rootView.findViewById(R.id.listview);
        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        // Pull-to-refresh is off and onRefresh does nothing; new pages arrive only through
        // load-more.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {


            }

            @Override
            public void onLoadMore() {
                if (!isRequestOver) {
                    return;
                }
                requestRecord();
            }
        });

        // The error page's refresh button reloads from page 1, but only when no request is
        // running.
        refresh(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!isRequestOver) {
                    return;
                }
                pageIndex = 1;
                requestRecord();
            }
        });
    }

    private void requestRecord() {
        // Only page 1 shows the full-screen loading page and hides the error page.
        if (pageIndex == 1) {
            showOrHideLoadPage(View.VISIBLE);
            showOrHideErrorPage(View.GONE);
        }
        isRequestOver = false;
        Map<String, String> params = new HashMap<>();
        UserInfo.getInstance().getAuth();
        params.put("uid", uid);
        params.put("page", pageIndex + "");
        params.put("type", getType());
        // The page size of 12 matches the threshold below that marks the last page.
        params.put("pagesize", "12");

        ToolHttp.doget(params, HttpUrl.getInstance().getUrl(1062), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                Log.i("json", "onSucess = " + json);
                showOrHideLoadPage(View.GONE);
                onLoadComplete(listView);
                if (ToolJson.isResponseOK(json)) {

                    // Clearing on page 1 makes a refresh replace the list instead of adding to it;
                    // in ALL mode the master entry goes first.
                    if (pageIndex == 1) {
                        listItem.clear();
                        if (ALL.equals(getType())) {
                            Invitation invitation = prase2ShiFu(json);
                            if (invitation != null) {
                                listItem.add(invitation);
                            }
                        }
                    }

                    List<Invitation> invitations = prase2List(json);
                    // A short page marks the end. For example, if page 3 returns 5 items, the
                    // toast appears, the hint text is set, and pageIndex becomes 4. A short page 1
                    // sets the hint without a toast.
                    if (invitations.size() < 12) {
                        if (pageIndex > 1) {
                            ToolDialog.ShowToast(getActivity(), "没有更多数据");
                        }
                        listView.setHintViewText();
                    }
                    // An empty page leaves pageIndex unchanged, so the next load-more asks for the
                    // same page again.
                    if (invitations.size() > 0) {
                        pageIndex++;
                    }
                    listItem.addAll(invitations);
                    adapter.notifyDataSetChanged();
                } else {
                    // On a non-OK response the server's message is toasted and the list is not
                    // changed.
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                }

                // An empty list after any response shows the error page with a no-records tip.
                if (listItem.size() == 0) {
                    setErrorTips("暂无数据记录");
                    showOrHideErrorPage(View.VISIBLE);
                } else {
                    showOrHideErrorPage(View.GONE);
                }
                isRequestOver = true;
            }

            @Override
            public void onError(String error) {
                showOrHideLoadPage(View.GONE);
                onLoadComplete(listView);
                // Failures on later pages are reported by a toast; on page 1 the error page shows
                // them instead.
                if (pageIndex > 1) {
                    ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
                }
                if (listItem.size() == 0) {
                    showOrHideErrorPage(View.VISIBLE);
                } else {
                    showOrHideErrorPage(View.GONE);
                }
                isRequestOver = true;
            }
        });
    }

    /**
     * Reads the response's array through ToolJson; when no array is found it returns an empty
     * list, so the caller treats it as a short page.
     */
    private List<Invitation> prase2List(String json) {
        JSONArray jsonArray = ToolJson.formatJSONArray(json);
        List<Invitation> invitations = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                invitations.add(new Invitation().parse2Invitation(jsonArray.optJSONObject(i)));
            }
        }
        return invitations;
    }

    /**
     * Parses the "mymaster" object of the response into an entry flagged as master. Any exception
     * is printed and null is returned, and the caller then adds nothing.
     */
    private Invitation prase2ShiFu(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Invitation invitation = new Invitation().parse2Invitation(jsonObject.optJSONObject("mymaster"));
            invitation.setIsShifu(true);
            return invitation;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The type sent with each request and checked when rows are drawn.
     */
    public String getType() {
        return TUDI;
    }

    /**
     * Reads listItem directly, so each change to the list is followed by notifyDataSetChanged.
     */
    class CommonAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            return listItem.size();
        }

        @Override
        public Object getItem(int i) {
            return listItem.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and looked up once; recycled rows get their views back from
            // the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.user_shitu_listview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                viewHolder.gender = (ImageView) convertView.findViewById(R.id.gender);
                viewHolder.level = (TextView) convertView.findViewById(R.id.level);
                viewHolder.online = (TextView) convertView.findViewById(R.id.online);
                viewHolder.shifuName = (TextView) convertView.findViewById(R.id.shifu_name);
                viewHolder.address = (TextView) convertView.findViewById(R.id.address);
                viewHolder.money = (TextView) convertView.findViewById(R.id.money);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.tudiTusun = (TextView) convertView.findViewById(R.id.tudi_tusun);
                viewHolder.crown = (ImageView) convertView.findViewById(R.id.crown);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Invitation invitation = listItem.get(position);
            ImageLoader.getInstance().displayImage(invitation.getAvatar(), viewHolder.headerImg, ImageLoderConfigUtils.newOptions(R.drawable.no_login_head));
            viewHolder.nickname.setText(invitation.getNickname());
            String gender = invitation.getGender();
            if ("2".equals(gender)) {//女
                viewHolder.gender.setVisibility(View.VISIBLE);
                viewHolder.gender.setImageResource(R.drawable.icon_pop_girl);
            } else if ("1".equals(gender)) {//男
                viewHolder.gender.setVisibility(View.VISIBLE);
                viewHolder.gender.setImageResource(R.drawable.icon_pop_boy);
            } else {
                viewHolder.gender.setVisibility(View.GONE);
            }

            // Level and online status are hidden for every row.
            viewHolder.level.setVisibility(View.GONE);
            viewHolder.online.setVisibility(View.GONE);
            // A formatted time containing "今天" is drawn in red and any other in gray; an empty
            // result leaves the color unchanged.
            if (!TextUtils.isEmpty(ExchangeItem.formatTime(invitation.getCreated()))) {
                if (ExchangeItem.formatTime(invitation.getCreated()).contains("今天")) {
                    viewHolder.time.setTextColor(getResources().getColor(R.color.tool_red));
                } else {
                    viewHolder.time.setTextColor(getResources().getColor(R.color.tool_gray_dark));
                }
            }

            viewHolder.time.setText(ExchangeItem.formatTime(invitation.getCreated()));
            // A zero or negative amount hides the money field; a positive one is shown with a plus
            // sign and the 元 unit.
            if (invitation.getChanges() <= 0) {
                viewHolder.money.setVisibility(View.GONE);
            } else {
                viewHolder.money.setVisibility(View.VISIBLE);
                viewHolder.money.setText("+ " + Tools.getDefartMoney(invitation.getChanges() + "") + " 元");
            }
            // The master row is only drawn in ALL mode for the flagged entry, and tapping it opens
            // the user center of the superior uid.
            if (ALL.equals(getType()) && invitation.isShifu()) {//师傅
                viewHolder.shifuName.setText("这人是你的");
                viewHolder.tudiTusun.setText("推荐人");
                viewHolder.tudiTusun.setTextColor(getResources().getColor(R.color.tool_blue));
                viewHolder.crown.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCenterActivity.gotoActivity(getActivity(), invitation.getSuperiorUid());
                    }
                });
            } else {//徒弟，徒孙
                viewHolder.crown.setVisibility(View.GONE);
                // A relations value of 0 marks a direct disciple; any other value is a
                // second-level one reached through the nicknames shown.
                if (invitation.getRelations() == 0) {//第一次发展
                    viewHolder.shifuName.setText("成为你的");
                    viewHolder.tudiTusun.setText("徒弟");
                    viewHolder.tudiTusun.setTextColor(getResources().getColor(R.color.tuidi_color));
                } else {
                    // The nicknames are HTML-encoded, so markup inside a name shows as text rather
                    // than being read by Html.fromHtml; a null value becomes "null".
                    String nick = "通过<font color='#6470ec'>" + TextUtils.htmlEncode(String.valueOf(invitation.getNicknames())) + "</font>成为你的";
                    viewHolder.shifuName.setText(Html.fromHtml(nick));
                    viewHolder.tudiTusun.setText("徒孙");
                    viewHolder.tudiTusun.setTextColor(getResources().getColor(R.color.tool_blue));
                }

                // Tapping a disciple row opens the user center of the invited uid.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCenterActivity.gotoActivity(getActivity(), invitation.getInvitedUid());
                    }
                });
            }
            // The address field shows the entry's getRegip value.
            viewHolder.address.setText(invitation.getRegip());
            return convertView;
        }
    }

    /**
     * Holds a row's views so getView can skip looking them up again on recycled rows.
     */
    static class ViewHolder {
        ImageView headerImg, gender, crown;
        TextView nickname, level, address, online, shifuName, money, tudiTusun;
        TextView time;
    }
}
