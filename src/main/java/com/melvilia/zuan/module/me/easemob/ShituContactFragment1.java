/*
 * Shows a paged master-and-apprentice contact list with pinned date headers and opens a chat when
 * a contact is tapped. requestShiTuContacts sends the auth token, page number and page size 20. On
 * success, the "shifu" entry is placed once at the top. parseToList then turns each page into
 * contact rows, inserting a header row whenever the formatted date changes. listContacts backs the
 * adapter, which draws type 1 rows as pinned date headers and type 0 rows as contacts.
 * isRequestOver keeps load-more from starting a second request while one is in flight.
 */
package com.melvilia.zuan.module.me.easemob;

import android.graphics.Color;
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
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.me.easemob.chat.DemoHelper;
import com.melvilia.zuan.module.me.easemob.chat.domain.ContactUser;
import com.melvilia.zuan.module.me.easemob.chat.ui.ChatActivity;
import com.melvilia.zuan.module.me.easemob.chat.widget.PinnedSectionListView;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.DateFormatUtils;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 师徒联系人
 */
public class ShituContactFragment1 extends BaseFragment {
    private PinnedSectionListView listView;
    private CommonAdapter adapter;
    /**
     * Holds, in arrival order, the optional shiFu row first, then the date headers and contact
     * rows from each page.
     */
    private List<ContactUser> listContacts = new ArrayList<>();
    /**
     * Stays null until a response carries a "shifu" object. After that it is non-null, so later
     * pages never add it again.
     */
    private ContactUser shiFu;
    /**
     * Page number for the next request. It only advances when a page returns at least one row, so
     * an empty page is requested again on the next load-more.
     */
    private int pageIndex = 1;
    /**
     * False from the start of a request until either callback finishes. onLoadMore does nothing
     * while it is false; the retry listener does not check it.
     */
    private boolean isRequestOver = true;//是否请求完成
    /**
     * Formatted date of the last header added. It carries over between pages, so a page that
     * continues the same day does not repeat that day's header.
     */
    private String lastType = "未知";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated and the first page requested only once. Later calls reuse the same
        // view and its loaded data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.em_shitu_contact_fragment1, null);
            initView();
            requestShiTuContacts();
        }
        // Detaches the kept view from its previous parent, because a view that still has a parent
        // cannot be added to the new container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        listView = (PinnedSectionListView) rootView.findViewById(R.id.listview);
        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);//关闭刷新
        listView.setPullLoadEnable(true);
        listView.setShadowVisible(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (isRequestOver) {
                    requestShiTuContacts();

                }
            }
        });
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                requestShiTuContacts();
            }
        });
    }

    /*
    获取师徒联系人列表
     */
    private void requestShiTuContacts() {
        isRequestOver = false;
        // The full-page loading view is shown only for page 1; later pages load behind the list
        // footer.
        if (pageIndex == 1) {
            showOrHideLoadPage(View.VISIBLE);
            showOrHideErrorPage(View.GONE);
        }
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", pageIndex + "");
        map.put("pagesize", "20");
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1066), new IHttpRequest() {
            @Override
            public void onSucess(String message) {
                Log.i("json","师徒联系人返回 = " + message);
                // If the activity is gone or finishing, only the flag is reset and no views are
                // touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    isRequestOver = true;
                    return;
                }
                onLoadComplete(listView);
                showOrHideLoadPage(View.GONE);
                // The shifu object is read before the response status is checked, so it is added
                // even when the list part reports an error.
                if (shiFu == null) {
                    JSONObject shifuObj = ToolJson.formatJSONObject(message).optJSONObject("shifu");
                    if (shifuObj != null) {
                        shiFu = new ContactUser().parseToObject(shifuObj);
                        listContacts.add(shiFu);
                    }
                }
                if (ToolJson.isResponseOK(message)) {
                    // content{[列表数据]}
                    List<ContactUser> tempList = parseToList(message);
                    // tempList counts header rows as well as contacts. For example, 15 contacts
                    // spread over 6 dates give 21 entries, which is not treated as the last page.
                    if (tempList.size() < 20) {//数据不够 本页停止加载 显示没有更多数据
                        if (pageIndex > 1) {
                            ToolDialog.ShowToast(getActivity(), "没有更多数据");
                        }
                        listView.setHintViewText();
                    }
                    if (tempList.size() > 0) {
                        pageIndex++;
                    }
                    listContacts.addAll(tempList);
                    adapter.notifyDataSetChanged();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(message));
                }
                // The "no records" page appears only when nothing at all is listed, including the
                // shiFu row.
                if (listContacts.size() == 0) {
                    setErrorTips("暂无数据记录");
                    showOrHideErrorPage(View.VISIBLE);
                } else {
                    showOrHideErrorPage(View.GONE);
                }
                isRequestOver = true;
            }

            @Override
            public void onError(String error) {
                isRequestOver = true;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                onLoadComplete(listView);
                showOrHideLoadPage(View.GONE);
                // After a failure, the error page covers the list only if nothing has been shown
                // yet.
                showOrHideErrorPage(listContacts.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Builds type 0 contact rows and inserts a type 1 header holding only the formatted time
     * whenever that time differs from lastType. For example, rows dated A, A, B with lastType
     * already A give [r1, r2, header B, r3]. This also updates lastType as a side effect.
     */
    public List<ContactUser> parseToList(String json) {
        JSONArray jsonArry = ToolJson.formatJSONArray(json);
        List<ContactUser> tempList = new ArrayList<>();
        for (int i = 0; i < jsonArry.length(); i++) {
            JSONObject obj = jsonArry.optJSONObject(i);
            ContactUser contactUser = new ContactUser().parseToObject(obj);
            contactUser.type = 0;
            String time = DateFormatUtils.formatTime1(contactUser.getCreated());
            if (!lastType.equals(time)) {
                ContactUser date = new ContactUser();
                date.setFormatTime(time);
                tempList.add(date);
                lastType = time;
                date.type = 1;
            }
            tempList.add(contactUser);
        }
        return tempList;

    }

    class CommonAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * The row's type field must be 0 or 1 to stay within the two view types that ListView
         * recycles separately.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        @Override
        public int getCount() {
            return listContacts.size();
        }

        @Override
        public ContactUser getItem(int position) {
            return listContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ListView only passes back a convertView of the same view type, so its tag holds a
            // ViewHolder whose fields match that row layout.
            ViewHolder holder = null;
            final int type = getItemViewType(position);
            if (type == 1) {
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.em_shitu_contact_date_item, null);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            } else {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.em_shitu_contact_item, null);
                    holder = new ViewHolder();
                    holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                    holder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
                    holder.crown = (ImageView) convertView.findViewById(R.id.crown);
                    holder.gender = (ImageView) convertView.findViewById(R.id.gender);
                    holder.tuDiTuSun = (TextView) convertView.findViewById(R.id.tudi_tusun);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            final ContactUser u = listContacts.get(position);
            if (type == 1) {
                holder.date.setText(u.getFormatTime());
                // The header for today is drawn in red and every other date in gray. Both colors
                // are set because header views are reused.
                if ("今天".equals(u.getFormatTime())) {
                    holder.date.setTextColor(Color.RED);
                } else {
                    holder.date.setTextColor(getResources().getColor(R.color.gray));
                }
            } else {
                ImageLoader.getInstance().displayImage(u.getAvatar(), holder.headerImg,
                        ImageLoderConfigUtils.newOptions(R.drawable.no_login_head));
                holder.nickname.setText(u.getNickname());
                // The crown and gender views are set in every branch, so a reused row never keeps
                // the state of a previous contact.
                if ("师父".equals(u.getRelationStr())) {
                    holder.crown.setVisibility(View.VISIBLE);
                } else {
                    holder.crown.setVisibility(View.GONE);
                }
                holder.tuDiTuSun.setText(u.getRelationStr());

                // Gender 1 shows the boy icon, 2 the girl icon, and any other value hides the
                // view.
                if (u.getGender() == 1) {
                    holder.gender.setImageResource(R.drawable.icon_pop_boy);
                    holder.gender.setVisibility(View.VISIBLE);
                } else if (u.getGender() == 2) {
                    holder.gender.setImageResource(R.drawable.icon_pop_girl);
                    holder.gender.setVisibility(View.VISIBLE);
                } else {
                    holder.gender.setVisibility(View.GONE);
                }
                // A new listener is attached on each bind, so a recycled view opens the contact it
                // currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start2ChatActivity(u);

                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Shared by both row layouts: header rows fill only date, and contact rows fill the other
     * fields.
     */
    static class ViewHolder {
        TextView nickname;
        ImageView headerImg;
        ImageView crown;
        ImageView gender;
        TextView tuDiTuSun;
        TextView date;
    }
    //启动聊天界面，如果环信未初始化，先初始化
    private void start2ChatActivity(final ContactUser u) {
        // A contact with no uuid first has an account registered or logged in for its uid. The
        // chat opens whether that call succeeds or fails, always keyed by uid.
        if (TextUtils.isEmpty(u.getUuid())) {
            ToolDialog.ShowToast(getActivity(), "正在初始化...");
            DemoHelper.getInstance().registerEaseAccountOrLogin(u.getUid(), 1, new IHttpRequest() {
                @Override
                public void onSucess(String body) {
                    // optString returns an empty string when "uuid" is missing, which leaves the
                    // uuid empty; the next tap then registers again.
                    String uuid = ToolJson.formatJSONObject(body).optString("uuid");
                    u.setUuid(uuid);
                    ChatActivity.gotoActivity(getActivity(), u.getUid(), u.getNickname(), u.getAvatar());
                }

                @Override
                public void onError(String error) {
                    ChatActivity.gotoActivity(getActivity(), u.getUid(), u.getNickname(), u.getAvatar());
                }
            });
        } else {
            ChatActivity.gotoActivity(getActivity(), u.getUid(), u.getNickname(), u.getAvatar());
        }
    }
}
