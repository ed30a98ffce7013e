/*
 * Backs a RecyclerView of SDK ad tasks followed by one trailing footer row, and receives the SDK's
 * download callbacks for those ads. Callers replace or extend the items through setData, addData
 * and removeData. Binding fills each row and picks the button text from the install state and, in
 * sign mode, from whether the ad's date is today. Clicking the button starts the SDK
 * open-or-download flow and records the row position, so the progress bar stays shown on rebind.
 * mViewHolderMap links ad ids to bound holders, so onProgressUpdate can move the bar and set the
 * button to 安装打开 once progress reaches 100.
 */
package com.melvilia.zuan.module.taskhall.advert.mdad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.drabevia.sdk.mdsdk.AdManager;
import com.drabevia.sdk.mdsdk.AppDownloadListener;
import com.drabevia.sdk.mdsdk.common.AdData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AppDownloadListener {

    /**
     * Every position except the last gets this view type in getItemViewType.
     */
    private final int TYPE_APP_LAYOUT = 0;
    private final int TYPE_FOOTER_LAYOUT = 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final  int LOADING_FINISH = 2;
    private int load_more_status = 0;//0上拉加载更多 1正在加载中 2加载完成
    private List<AdData> mList;
    private Context mContext;
    /**
     * Holds the adapter positions whose download button was clicked; binding shows the progress
     * bar for these. Each click appends, so a position can appear more than once, and setData
     * clears the whole list.
     */
    private List<Integer> list =new ArrayList<>();
    /**
     * Maps an ad id to the holder last bound for it. A holder rebound for another ad leaves its
     * old entry, so progress goes to the holder that shows the ad.
     */
    private Map<String,AppViewHolder> mViewHolderMap = new HashMap<>();
    /**
     * When true, rows act as sign-in tasks: the reward shows the unit price in yuan, the button is
     * enabled only on the ad's date, and the SDK call gets mode 1 instead of 0.
     */
    private boolean isSign = false;


    /**
     * Copies the given items into a new list, so later changes to the caller's list do not reach
     * the adapter; null leaves only the footer row.
     */
    public AdListAdapter(Context context, List<AdData> list){
        mContext = context;
        mList = new ArrayList<>();
        if(list != null){
            mList.addAll(list);
        }
    }
    public AdListAdapter(Context context, List<AdData> list,boolean isSign){
        mContext = context;
        mList = new ArrayList<>();
        if(list != null){
            mList.addAll(list);
        }
        this.isSign = isSign;
    }
    /**
     * Replaces the items and forgets clicked positions, but does not notify the RecyclerView, so
     * the caller must call notifyDataSetChanged.
     */
    public void setData(List<AdData> list){
        mList.clear();
        this.list.clear();
        if(list != null){
            mList.addAll(list);
        }
    }
    /**
     * Removes the first ad whose id matches and renumbers the clicked positions; for example,
     * removing pos 2 drops a stored 2 and turns a stored 5 into 4. An unknown id changes nothing.
     */
    public void removeData(String id){
        if(mList != null && mList.size() > 0){
            int pos = -1;
            for(int i = 0;i<mList.size();i++){
                AdData  adData = mList.get(i);
                if(adData.getId().equals(id)){
                    pos = i;
                    break;
                }
            }
            if(pos>-1){
                mList.remove(pos);
                // The loop walks backward so that removing an entry does not skip the one after
                // it.
                for(int i = list.size() - 1;i>=0;i--){
                    int p = list.get(i);
                    if(p == pos){
                        list.remove(i);
                    }else if(p > pos){
                        list.set(i, p - 1);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Appends without notifying the RecyclerView and without touching clicked positions.
     */
    public void addData(List<AdData> list){
        if(list != null){
            mList.addAll(list);
        }
    }
    /**
     * Ad rows inflate the item layout and the footer is a bare TextView; any other view type
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view;
        switch (viewType) {
            case TYPE_APP_LAYOUT:
                 view = LayoutInflater.from(mContext).inflate(R.layout.wall_list_item, parent, false);
                return new AppViewHolder(view);
            case TYPE_FOOTER_LAYOUT:
                TextView tv = new TextView(mContext);
                return new FootViewHolder(tv);
        }
        return null;
    }

    /**
     * Because the last position is the footer, any position bound here as an ad row is below
     * mList.size().
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            //set data
            footViewHolder.foot_view_item_tv.setText("");
        } else if (holder instanceof AppViewHolder) {
            final AppViewHolder appViewHolder = (AppViewHolder) holder;
            if(mList != null && mList.size() > 0){
                final  AdData data = mList.get(position);
                if(data != null){
                    appViewHolder.pos = position;
                    if(!mViewHolderMap.containsKey(data.getId())){
                        Log.e("mdsdk","price_all_exdw:"+data.getId()+" "+data.getSign_price());
                    }
                    // Drops any old id mapping to this recycled holder before mapping the new id,
                    // so progress for the ad the holder used to show no longer reaches it.
                    mViewHolderMap.values().remove(appViewHolder);
                    mViewHolderMap.put(data.getId(),appViewHolder);
                    // The kept bar is tied to the position, not the ad id.
                    if(list.contains(position)){
                        appViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }else{
                        appViewHolder.progressBar.setVisibility(View.GONE);
                    }
                    appViewHolder.mTitleTv.setText(data.getName());


                    // The description falls back to the sign description, then to empty text.
                    String des = data.getDescription();
                    if(TextUtils.isEmpty(des)){
                        des = data.getSign_description();
                    }
                    if(TextUtils.isEmpty(des)){
                        des = "";
                    }
                    appViewHolder.mDesTv.setText(des);
                    // With no logo the icon view is not reloaded, so a recycled row keeps whatever
                    // image it last showed.
                    if(!TextUtils.isEmpty(data.getLogo())){
                        ImageLoader.getInstance().displayImage(data.getLogo(),appViewHolder.mIconIv, ImageLoderConfigUtils.logoOptions);
                    }
                    if(!isSign){
                        appViewHolder.mRewardTv.setText("+"+data.getPrice_all_exdw());
                    }else{
                        appViewHolder.mRewardTv.setText("+"+data.getUprice()+"元");
                        Log.e("exchange",""+data.getExchange());
                    }

                    data.getSize();
                    // In normal mode the button text depends only on whether the ad's package is
                    // installed.
                    if(!isSign){
                        if(isAppInstalled(mContext,data.getPackage_name())){
                            appViewHolder.mDownloadTv.setText("继续体验");
                        }else{
                            appViewHolder.mDownloadTv.setText("立即下载");
                        }
                    }else{
                        String date = data.getDate();
                        // Sign mode compares the ad's date string with today's yyyy-MM-dd. A date
                        // other than today, or a null date, disables the button, greys it and
                        // shows the wait text.
                        if(date != null && date.equals(TimeStamp2Date(System.currentTimeMillis(),"yyyy-MM-dd"))){
                            if(isAppInstalled(mContext,data.getPackage_name())){
                                appViewHolder.mDownloadTv.setText("继续体验");
                            }else{
                                appViewHolder.mDownloadTv.setText("立即下载");
                            }
                            appViewHolder.mDownloadTv.setEnabled(true);
                            appViewHolder.mDownloadTv.setBackgroundColor(Color.parseColor("#d12121"));
                        }else{
                            appViewHolder.mDownloadTv.setEnabled(false);
                            appViewHolder.mDownloadTv.setText("时间还没到噢");
                            appViewHolder.mDownloadTv.setBackgroundColor(Color.parseColor("#cccccc"));
                        }
                    }
                    if(!TextUtils.isEmpty(data.getTodayTask())){
                        appViewHolder.mDateTv.setText(data.getTodayTask());
                        appViewHolder.mDateTv.setVisibility(View.VISIBLE);
                    }else{
                        appViewHolder.mDateTv.setVisibility(View.GONE);
                    }

                    // The listener captures this bind's data and position. mContext must be an
                    // Activity, or the cast throws ClassCastException. Once onProgressUpdate has
                    // set the text to 安装打开, a click skips showing the bar.
                    appViewHolder.mDownloadTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(!appViewHolder.mDownloadTv.getText().equals("安装打开")){
                                appViewHolder.progressBar.setVisibility(View.VISIBLE);
                            }
                            AdManager.getInstance(mContext).openOrDownLoadApps((Activity)mContext,data,isSign?1:0);
                            list.add(position);
                        }
                    });
                }
            }


        }
    }
    /**
     * Formats epoch milliseconds with the given pattern in the default time zone and locale;
     * onBindViewHolder uses yyyy-MM-dd to get today's date for comparison.
     */
    public static String TimeStamp2Date(Long timestamp,String formats) {
        String date = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat(formats);
            Date d = new Date(timestamp);
            date = df.format(d);
        } catch (NumberFormatException e) {
        }
        return date;
    }

    /**
     * The footer row is the plain TextView itself, and binding clears its text.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView foot_view_item_tv;

        public FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = (TextView) view;
        }
    }

    /**
     * Holds the views of one ad row; pos records the adapter position it was last bound to.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleTv;
        TextView mDesTv;
        ImageView mIconIv;
        TextView mRewardTv;
        TextView mSizeIv;
        TextView mTagTv;
        TextView mDownloadTv;
        ProgressBar progressBar;
        TextView mDateTv;
        int pos;

        View view;
        public AppViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mDesTv = itemView.findViewById(R.id.tv_des);
            mRewardTv = itemView.findViewById(R.id.tv_reward);
            mSizeIv = itemView.findViewById(R.id.tv_size);
            mDateTv = itemView.findViewById(R.id.tv_date);
            mTagTv = itemView.findViewById(R.id.tv_tag);
            mDownloadTv = itemView.findViewById(R.id.tv_download);
            mIconIv = itemView.findViewById(R.id.iv_icon);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * With n ads, positions 0 to n-1 are ad rows and position n is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER_LAYOUT;
        } else {
            return TYPE_APP_LAYOUT;
        }
    }
    /**
     * An empty package name is reported as not installed. Otherwise a NameNotFoundException from
     * PackageManager means not installed; GET_UNINSTALLED_PACKAGES also matches apps that were
     * removed but kept their data.
     */
    public static boolean isAppInstalled(Context context, String pkg) {

        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info != null;
    }


    /**
     * The count is one more than the number of ads to make room for the footer, so an empty list
     * still shows one row.
     */
    @Override
    public int getItemCount() {

        if(mList == null){
            return 1;
        }
        return mList.size() + 1;
    }


    @Override
    public void onDownloadSuccess(String s) {

    }

    @Override
    public void onDownloadFail(String s) {

    }

    /**
     * Looks up the holder currently mapped to this ad id; if no holder is mapped, the update is
     * dropped. At 100 or more the bar hides and the button text becomes 安装打开. Views are changed
     * directly, so this must be called on the main thread.
     */
    @Override
    public void onProgressUpdate(String s, int i) {
        AppViewHolder continueTag = mViewHolderMap.get(s);
        Log.e("progress","id "+s+"progress "+i+" Thread："+Thread.currentThread().getName());
        if(continueTag != null){
            continueTag.progressBar.setProgress(i);
            if(i >=100){
                continueTag.progressBar.setVisibility(View.GONE);
                continueTag.mDownloadTv.setText("安装打开");
            }
        }
    }

    @Override
    public void onDownloadStart(String s) {



    }
}
