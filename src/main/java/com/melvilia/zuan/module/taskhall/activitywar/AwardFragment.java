/*
 * Shows a paged list of Invitation records for the uid passed in the host activity's intent. Each
 * row shows an avatar, nickname, gender icon, registration IP, time and a money change.
 * requestRecord asks the server for 12 records at a time, parses them with prase2List and appends
 * them to listItem, which CommonAdapter renders. Load-more and the refresh callback both call
 * requestRecord only while isRequestOver is true, so only one request runs at a time. A first-page
 * success clears listItem, later pages append to it, and when getType returns ALL the first page
 * also puts the record parsed from "mymaster" at the top.
 */
package com.melvilia.zuan.module.taskhall.activitywar;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.melvilia.zuan.module.me.usercenter.usershitu.entity.Invitation;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 徒弟的收益界面
 */
public class AwardFragment extends BaseFragment {

    /**
     * Values sent as the "type" request parameter; getType picks which one this fragment uses.
     */
    public static final String TUDI = "0";
    public static final String TUSUN = "1";
    public static final String ALL = "2";

    private String uid;

    /**
     * Next page to request, starting at 1; it only advances after a successful response that
     * returned at least one record.
     */
    private int pageIndex = 1;

    /**
     * Guards against overlapping requests: set false when a request starts and back to true in
     * both the success and error callbacks.
     */
    private boolean isRequestOver = true;//是否请求结束了

    private CommonAdapter adapter;

    private XListView listView;

    /**
     * Backing list for CommonAdapter; cleared on a first-page success and appended to on later
     * pages.
     */
    private List<Invitation> listItem = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflating and wiring the list happens only
        // once per fragment instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_award_fragment, null);
            initView();
        }
        // A cached view may still be attached to its previous container, and Android rejects
        // adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        // uid comes from the host activity's intent, not from fragment arguments.
        uid = getActivity().getIntent().getStringExtra("uid");

        listView = (XListView) rootView.findViewById(R.id.listview);
        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        // Only loading more is enabled; the refresh hook below does nothing.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (isRequestOver) {
                    requestRecord();
                }
            }
        });
        // The callback passed to refresh restarts from page 1, but is ignored while a request is
        // still in flight.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequestOver) {
                    pageIndex = 1;
                    requestRecord();
                }
            }
        });
    }


    private void requestRecord() {
        // The full-page loading view appears only for the first page; later pages rely on the
        // list's own load-more footer.
        if (pageIndex == 1) {
            showOrHideLoadPage(View.VISIBLE);
            showOrHideErrorPage(View.GONE);
        }

        isRequestOver = false;
        Map<String, String> map = new HashMap<>();
        UserInfo.getInstance().getAuth();
        map.put("uid", uid);
        map.put("page", pageIndex + "");
        map.put("type", getType());
        // Page size 12 must match the size check in onSucess that detects the last page.
        map.put("pagesize", "12");
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1062),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String json) {
                        Log.i("json", "onSucess = " + json);
                        showOrHideLoadPage(View.GONE);
                        onLoadComplete(listView);
                        if (ToolJson.isResponseOK(json)) {
                            // Old rows are dropped only once a first page succeeds, so a failed
                            // reload leaves the previous rows in place.
                            if (pageIndex == 1) {
                                listItem.clear();
                                if (ALL.equals(getType())) {
                                    Invitation invitation = prase2ShiFu(json);
                                    if (invitation != null)
                                        listItem.add(invitation);
                                }
                            }

                            List<Invitation> list = prase2List(json);
                            // A short page marks the end: for example, page 2 returning 5 records
                            // shows the no-more toast and the list's end hint, while a short page
                            // 1 sets the hint without a toast.
                            if (list.size() < 12) {
                                if (pageIndex > 1) {
                                    ToolDialog.ShowToast(getActivity(), "没有更多数据");
                                }
                                listView.setHintViewText();
                            }
                            // pageIndex grows only when records arrived, so after page 3 returns 0
                            // records pageIndex stays 3 and the next load-more asks for page 3
                            // again.
                            if (list.size() > 0) {
                                ++pageIndex;
                            }
                            listItem.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                        }

                        // The empty state depends on the whole list, not on this page, so a later
                        // page with nothing new does not hide rows already shown.
                        if (listItem.size() == 0) {
                            setErrorTips("暂无数据记录");
                            showOrHideErrorPage(View.VISIBLE);
                        } else {
                            showOrHideErrorPage(View.GONE);
                        }
                        isRequestOver = true;
                    }

                    @Override
                    public void onError(String msg) {
                        showOrHideLoadPage(View.GONE);
                        onLoadComplete(listView);
                        // The error toast is only for load-more; a failed first page instead shows
                        // the error page when the list is empty.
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
     * Builds one Invitation per element of the response's array; a missing array yields an empty
     * list, which the caller treats as a short, final page.
     */
    private List<Invitation> prase2List(String json) {
        JSONArray jsonArray = ToolJson.formatJSONArray(json);
        List<Invitation> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Invitation invitation = new Invitation();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                list.add(invitation.parse2Invitation(jsonObject));
            }
        }
        return list;
    }

    /**
     * Reads the "mymaster" object and flags it with setIsShifu; any exception is printed and null
     * returned, and the caller then adds nothing.
     */
    private Invitation prase2ShiFu(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject obj = object.optJSONObject("mymaster");
            Invitation invitation = new Invitation().parse2Invitation(obj);
            invitation.setIsShifu(true);
            return invitation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns TUDI here; requestRecord uses the result both as the request parameter and to decide
     * whether to prepend the mymaster entry.
     */
    public String getType() {
        return TUDI;
    }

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
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when no old row is passed in.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.activity_award_listview_item, null);
                holder = new ViewHolder();
                holder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.gender = (ImageView) convertView.findViewById(R.id.gender);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Invitation invitation = listItem.get(position);
            ImageLoader.getInstance().displayImage(invitation.getAvatar(),
                    holder.headerImg, ImageLoderConfigUtils.newOptions(R.drawable.no_login_head));
            holder.nickname.setText(invitation.getNickname());

            // Any gender value other than "1" or "2", including null, hides the icon, so a
            // recycled row does not keep a stale one.
            String gender = invitation.getGender();//1为男，2为女
            if ("2".equals(gender)) {
                holder.gender.setVisibility(View.VISIBLE);
                holder.gender.setImageResource(R.drawable.icon_pop_girl);
            } else if ("1".equals(gender)) {
                holder.gender.setVisibility(View.VISIBLE);
                holder.gender.setImageResource(R.drawable.icon_pop_boy);
            } else {
                holder.gender.setVisibility(View.GONE);
            }

            if (holder.level != null) {
                holder.level.setVisibility(View.GONE);
            }
            if (holder.online != null) {
                holder.online.setVisibility(View.GONE);
            }

            // A formatted time containing "今天" is colored red and any other non-empty time dark
            // gray; an empty formatted time leaves the color unchanged.
            if (!TextUtils.isEmpty(ExchangeItem.formatTime(invitation.getCreated()))) {
                if (ExchangeItem.formatTime(invitation.getCreated()).contains("今天")) {
                    holder.time.setTextColor(getResources().getColor(R.color.tool_red));
                } else {
                    holder.time.setTextColor(getResources().getColor(R.color.tool_gray_dark));
                }
            }
            holder.time.setText(ExchangeItem.formatTime(invitation.getCreated()));
            holder.address.setText(invitation.getRegip());
            // Shown as "+ ", then the amount from Tools.getDefartMoney, then " 元".
            holder.money.setText("+ " + Tools.getDefartMoney(invitation.getChanges() + "") + " 元");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView does not look them up on every bind; level and online
     * are not filled when a row is inflated, so they stay null and getView checks them before use.
     */
    static class ViewHolder {
        ImageView headerImg;
        TextView nickname;
        ImageView gender;
        TextView money;
        TextView time;
        TextView tudiTusun;
        TextView online;
        TextView level;
        TextView address;
        TextView shifuName;

    }
}
