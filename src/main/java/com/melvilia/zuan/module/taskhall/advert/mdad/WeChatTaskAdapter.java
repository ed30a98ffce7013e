/*
 * Binds TaskItem rows of the mini-program task list into wall_list_item views, each with a title,
 * description, icon, reward text and an open button. The adapter keeps its own copy of the items:
 * setData replaces it and addData appends to it, and callers must call notifyDataSetChanged
 * afterwards because neither method does. A button press on an item with adType 4 hands its AdData
 * to AdManager.openMiniProgram. Any other type needs login_id, fetches the mini-program ghid and
 * path through AdHelper.reqZuankeWechatPath, and then launches WeChat with a WXLaunchMiniProgram
 * request. login_id is a public field that the owning screen sets before appending items from its
 * second source.
 */
package com.melvilia.zuan.module.taskhall.advert.mdad;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.drabevia.sdk.mdsdk.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 作用：微信小程序任务
 */
public class WeChatTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Activity used to inflate rows, show dialogs and toasts, and create the WeChat API object.
     */
    private Activity mContext;
    /**
     * Never null: it is created in the constructor and afterwards only cleared or appended to, so
     * getItemCount needs no null check.
     */
    private List<TaskItem> mList;
    public String login_id;

    public WeChatTaskAdapter(Activity context, List<TaskItem> list) {
        this.mContext = context;
        // Copies the items so later changes to the caller's list do not reach the adapter; a null
        // list leaves it empty.
        mList = new ArrayList<>();
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void setData(List<TaskItem> list) {
        // Replaces all items; a null argument just empties the list.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void addData(List<TaskItem> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.wall_list_item, parent, false);
        return new AppViewHolder(item);
    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView mTitleTv;
        TextView mDesTv;
        TextView mRewardTv;
        TextView mDownloadTv;
        ImageView mIconIv;

        public AppViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mTitleTv = (TextView) itemView.findViewById(R.id.tv_title);
            mDesTv = (TextView) itemView.findViewById(R.id.tv_des);
            mRewardTv = (TextView) itemView.findViewById(R.id.tv_reward);
            mDownloadTv = (TextView) itemView.findViewById(R.id.tv_download);
            mIconIv = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof AppViewHolder) {
            AppViewHolder holder = (AppViewHolder) viewHolder;
            // Guards on size and on a null item, so a position without usable data keeps whatever
            // the recycled row last showed.
            if (mList != null && mList.size() > 0) {
                final TaskItem data = mList.get(i);
                if (data != null) {
                    holder.mTitleTv.setText(data.title);
                    holder.mDesTv.setText(data.content);
                    // The icon is loaded asynchronously through Universal Image Loader with the
                    // shared logo display options.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data.iconUrl, holder.mIconIv, ImageLoderConfigUtils.logoOptions);
                    holder.mRewardTv.setText(data.rightStr);
                    holder.mDownloadTv.setText("打开小程序");
                    // A new listener is set on every bind so a recycled row opens the item it now
                    // shows, captured through the final data variable.
                    holder.mDownloadTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (data.adType == 4) {
                                AdManager.getInstance(mContext).openMiniProgram(mContext, data.adData);
                            } else {
                                // Items from the second source can only be resolved with a login
                                // id; a null or empty one stops with a toast before any request or
                                // loading dialog.
                                if (TextUtils.isEmpty(login_id)) {
                                    ToolDialog.ShowToast(mContext, "login_id返回为空");
                                    return;
                                }
                                ToolDialog.showLoadingDialog(mContext, "加载中...");
                                AdHelper.getInstance(mContext).reqZuankeWechatPath(login_id, data.weappid, new RequestCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // Dismissed first in both outcomes, so the loading dialog
                                        // never outlives the request.
                                        ToolDialog.dismissDialog();
                                        JSONObject jsonObject = JSONUtils.formatJSONObject(s);
                                        // A response field "r" equal to "0" marks success. Its
                                        // "result" object supplies ghid as the mini-program user
                                        // name, path as the page to open, and status, which picks
                                        // the build: status 1 gives type 0, and status 0 gives
                                        // type 2.
                                        if ("0".equals(jsonObject.optString("r"))) {
                                            JSONObject obj = jsonObject.optJSONObject("result");
                                            String ghid = obj.optString("ghid");
                                            String path = obj.optString("path");
                                            int status = obj.optInt("status");
                                            Log.i("json", "appid =  ghid = " + ghid);
                                            IWXAPI mIwxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                            req.userName = ghid;
                                            req.path = path;
                                            if (1 == status) {
                                                req.miniprogramType = 0;// 正式版
                                            } else {
                                                req.miniprogramType = 2;// 体验版
                                            }
                                            mIwxApi.sendReq(req);
                                        } else {
                                            ToolDialog.ShowToast(mContext, "获取小程序路径错误");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        ToolDialog.dismissDialog();
                                        ToolDialog.ShowToast(mContext, "获取小程序路径错误");
                                    }
                                });
                            }

                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
