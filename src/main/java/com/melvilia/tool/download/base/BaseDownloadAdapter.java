/*
 * Binds a list of AppInfo records to rows that show each app's name, logo and a single action
 * button whose label and behaviour follow the record's BTN_STATUS. The constructor picks one of
 * two row layouts through fromType, and getView both renders a row and, on first inflation, wires
 * click handlers that hand the record to DownloadManager (download, pause, resume, install,
 * start). Clicks find their record by reading the position stored in the view's tag, so the
 * handlers always act on whatever row the recycled view currently shows. Confirmation dialogs from
 * DialogUtils front deletion and re-download, and each edit to the shared listApps is followed by
 * notifyDataSetChanged.
 */
package com.melvilia.tool.download.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.download.DownloadListenerImpl;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.DownloadViewHolder;
import com.melvilia.tool.download.mode.AppInfo;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BaseDownloadAdapter extends BaseAdapter {
    /**
     * Values for fromType; they choose the row layout and whether the size, speed, delete and
     * install-state views are used.
     */
    public static final int                FROM_DEFAULT = 0;
    public static final int                FROM_DOWNLOAD_MANAGER_ACTIVITY = 1;
    private             int                fromType        = FROM_DEFAULT;
    /**
     * Optional extra callback run after a confirmed delete, so the owner can react (for example to
     * an emptied list).
     */
    private             View.OnClickListener onDeleteClickListener;

    private List<AppInfo> listApps;
    LayoutInflater                mInflater;
    DownloadManager downloadManager;

    DisplayImageOptions           bannerOptions;
    DisplayImageOptions           logoOptions;
    private Activity context;
    private ListView listView;


    /**
     * Uses 0, which is FROM_DEFAULT, so rows use the plain layout without the delete icon or size
     * details.
     */
    public BaseDownloadAdapter(Activity context, ListView listView, List<AppInfo> listApps) {
        this(context, listView, listApps, 0);
    }

    /**
     * fromType is kept for the adapter's lifetime and is also passed to every DownloadListenerImpl
     * created here. Two image option sets are built once here rather than per row, each with its
     * own placeholder drawable.
     */
    public BaseDownloadAdapter(Activity context, ListView listView, List<AppInfo> listApps, int fromType) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listView = listView;
        this.listApps = listApps;
        this.fromType = fromType;
        downloadManager = DownloadManager.getInstance(context);
        this.context = context;
        bannerOptions = ImageLoderConfigUtils.newOptions(R.drawable.icon_default_pic_72);
        logoOptions = ImageLoderConfigUtils.newOptions(R.drawable.appgame_loading);
    }

    public int getCount() {
        return listApps.size();
    }

    public Object getItem(int position) {
        return listApps.get(position);
    }

    /**
     * The id is just the index, so ids shift when records are removed from listApps.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder = null;
        final AppInfo app = listApps.get(position);
        if (convertView == null) {
            holder = new DownloadViewHolder();
            if (fromType == FROM_DEFAULT) {
                convertView = mInflater.inflate(R.layout.classify_game_listview_item, null);
                // Only the default layout has a download count view; in this layout the delete,
                // size and speed fields are never looked up.
                holder.downloadNum = (TextView) convertView.findViewById(R.id.download_num);
            } else if (fromType == FROM_DOWNLOAD_MANAGER_ACTIVITY) {
                convertView = mInflater.inflate(R.layout.download_manager_task_item, null);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.waitForInstall = (TextView) convertView.findViewById(R.id.wait_for_install);
                holder.progressLayout = convertView.findViewById(R.id.progress_layout);
                holder.currentSize = (TextView) convertView.findViewById(R.id.download_size);
                holder.totalSize = (TextView) convertView.findViewById(R.id.total_size);
                holder.speed = (TextView) convertView.findViewById(R.id.speed);
                // Attached once per inflated view; the index comes from the tag set on delete at
                // the end of getView, so a recycled row deletes its current record rather than the
                // one it first showed.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (Integer) v.getTag();
                        AppInfo app = listApps.get(i);
                        deleteDialog(app, "确定要删除这条记录和安装包吗？");
                    }
                });
            }

            holder.oneWordLayout = convertView.findViewById(R.id.one_word_layout);
            holder.oneWord = (TextView) convertView.findViewById(R.id.one_word);
            holder.role = (TextView) convertView.findViewById(R.id.role);
            holder.gift = (ImageView) convertView.findViewById(R.id.gift);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.button = (TextView) convertView.findViewById(R.id.button);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.videoImg = (ImageView) convertView.findViewById(R.id.video);
            // Shared by both layouts and attached only when the view is first inflated; the local
            // position below shadows the parameter on purpose, taking the current index from the
            // tag.
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    final AppInfo app = listApps.get(position);
                    final int status = app.BTN_STATUS;
                    // BTN_STATUS: 0 download, 1 waiting, 2 downloading, 3 paused, 4 error,
                    // 5 install, 6 installing, 7 start, 8 update
                    switch (status) {
                    // Statuses 1 and 6 have no case here; their buttons are disabled when
                    // rendered, and any other unmatched value falls to default and does nothing.
                    case 0:
                        downloadManager.download(context, app, new DownloadListenerImpl(listView, position, fromType));
                        break;
                    case 2:
                        downloadManager.pause(app);
                        break;
                    case 3:
                        downloadManager.resume(context, app, new DownloadListenerImpl(listView, position, fromType));
                        break;
                    case 4:
                        downloadManager.resume(context, app, new DownloadListenerImpl(listView, position, fromType));
                        break;
                    case 5:
                        // Only results 1 and 2 lead to a re-download prompt with their own
                        // message; any other result is taken as a normal install and nothing more
                        // happens.
                        int result = downloadManager.install(app);
                        if (result == 1) {
                            downloadAppWhenNotExist(app, "安装包不存在，是否重新下载？", position);
                        } else if (result == 2) {
                            downloadAppWhenNotExist(app, "文件完整性校验失败，已被删除，请重新下载。", position);
                        }
                        break;
                    case 7:
                        // If launching the installed app throws, the error is printed and the user
                        // is offered a fresh download instead of a crash.
                        try {
                            downloadManager.start(app);
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloadAppWhenNotExist(app, "启动应用不存在，是否重新下载？", position);
                        }
                        break;
                    case 8:
                        downloadManager.download(context, app, new DownloadListenerImpl(listView, position, fromType));
                        break;
                    default:
                        break;
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        // Renders the button (and in the manager layout the sizes and speed) from the same
        // BTN_STATUS the click handler acts on, so label and action stay in step.
        switch (app.BTN_STATUS) {
        case 0:
            // A record with no download URL cannot be fetched, so the button is disabled and drawn
            // on a transparent background.
            if (TextUtils.isEmpty(app.getDownloadUrl())) {
                holder.button.setEnabled(false);
                holder.button.setText("未开服");
                holder.progressBar.setProgress(0);
                holder.button.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.button.setEnabled(true);
                holder.button.setText("下载");
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress(0);
                holder.button.setBackgroundResource(R.drawable.button_download_selector);
            }
            break;
        case 1:
            holder.button.setText("等待");
            holder.button.setEnabled(false);
            holder.button.setBackgroundResource(R.drawable.button_download_selector);
            break;
        case 3:
            holder.button.setEnabled(true);
            holder.button.setText("继续");
            holder.button.setBackgroundResource(R.drawable.button_download_selector);
            // While paused, the manager layout shows progress on the secondary bar and clears the
            // primary one, and shows a paused label in the speed field; the default layout shows
            // it on the primary bar.
            if (fromType == FROM_DOWNLOAD_MANAGER_ACTIVITY) {
                holder.currentSize.setText(app.formatCurrentSize());
                holder.currentSize.setTextColor(context.getResources().getColor(R.color.tool_orange));
                holder.totalSize.setText("/" + app.formatTotalSize());
                holder.speed.setText("已暂停");
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress(app.format2Progress());
            } else {
                holder.progressBar.setProgress(app.format2Progress());
            }
            break;
        case 2:
            holder.button.setEnabled(true);
            holder.button.setText("暂停");
            holder.button.setBackgroundResource(R.drawable.button_download_selector);
            // The speed field gets a placeholder here; progress values come from format2Progress
            // on the record.
            if (fromType == FROM_DOWNLOAD_MANAGER_ACTIVITY) {
                holder.currentSize.setText(app.formatCurrentSize());
                holder.currentSize.setTextColor(context.getResources().getColor(R.color.tool_orange));
                holder.totalSize.setText("/" + app.formatTotalSize());
                holder.speed.setText("--");
                holder.progressBar.setProgress(app.format2Progress());
                holder.progressBar.setSecondaryProgress(0);
            }
            break;
        case 4:
            holder.button.setText("重试");
            holder.button.setEnabled(true);
            holder.progressBar.setProgress(0);
            holder.button.setBackgroundResource(R.drawable.button_download_selector);
            break;
        case 5:
            holder.button.setText("安装");
            holder.button.setEnabled(true);
            holder.progressBar.setProgress(0);
            holder.button.setBackgroundResource(R.drawable.button_start_selector);
            break;
        case 6:
            holder.button.setText("安装中");
            holder.button.setEnabled(false);
            holder.progressBar.setProgress(0);
            holder.button.setBackgroundResource(R.drawable.button_start_selector);
            break;
        case 7:
            holder.button.setText("启动");
            holder.button.setEnabled(true);
            holder.progressBar.setProgress(0);
            holder.button.setBackgroundResource(R.drawable.button_start_selector);
            break;
        case 8:
            holder.button.setText("更新");
            holder.button.setEnabled(true);
            holder.progressBar.setProgress(0);
            holder.button.setBackgroundResource(R.drawable.button_start_selector);
            break;
        default:
            break;
        }
        
        // In the manager layout, statuses 5, 6 and 7 swap the progress block for a single text
        // line; every other status restores the progress block, which a recycled view may have
        // hidden.
        if (fromType == FROM_DOWNLOAD_MANAGER_ACTIVITY) {
            if (app.BTN_STATUS == 5) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.waitForInstall.setVisibility(View.VISIBLE);
                holder.waitForInstall.setText("等待安装");
            } else if (app.BTN_STATUS == 6) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.waitForInstall.setVisibility(View.VISIBLE);
                holder.waitForInstall.setText("正在安装");
            } else if (app.BTN_STATUS == 7) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.waitForInstall.setVisibility(View.VISIBLE);
                holder.waitForInstall.setText("已经安装");
            } else {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.waitForInstall.setVisibility(View.GONE);
            }
        }
        holder.name.setText(app.getName());
        // Skips reloading when the view already shows this URL. A fresh ImageView has no tag, and
        // String.valueOf turns that into "null", so the first bind loads unless the URL is
        // literally "null"; after that, a recycled row bound to the same app again keeps its
        // image.
        if (!app.getAppLogoUrl().equals(String.valueOf(holder.logo.getTag()))) {
            ImageLoader.getInstance().displayImage(app.getAppLogoUrl(), holder.logo, logoOptions);
            holder.logo.setTag(app.getAppLogoUrl());
        }

        // These tags are what the click handlers read back as the row index, so they must be
        // refreshed on every bind, including for recycled views.
        holder.button.setTag(position);
        // Only the manager layout assigns delete, so default rows skip this.
        if (holder.delete != null) {
            holder.delete.setTag(position);
        }
        return convertView;
    }

    /**
     * A null app means delete everything in listApps; otherwise only that record is removed. The
     * action runs only when the user confirms in the dialog.
     */
    public void deleteDialog(final AppInfo app, String title) {
        DialogUtils.showDialog(context, title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (app != null) {
                    // The record leaves the list and the view refreshes before the manager deletes
                    // its data.
                    listApps.remove(app);
                    notifyDataSetChanged();
                    downloadManager.delete(app);
                } else {
                    // deleteAll must receive the list before it is cleared, or it would get an
                    // empty list and remove nothing.
                    downloadManager.deleteAll(listApps);
                    listApps.clear();
                    notifyDataSetChanged();
                }
                // Runs after the list change, so the listener sees the updated listApps.
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onClick(v);
                }
            }
        }, null);
    }

    /**
     * Used when install or start fails; on confirmation the record restarts as a new download at
     * the given position.
     */
    public void downloadAppWhenNotExist(final AppInfo app, String message, final int position) {
        DialogUtils.showDialog(context, message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting status 1 and refreshing first makes the row show a disabled waiting
                // button at once, so the user cannot start a second download while this one is
                // queued.
                app.BTN_STATUS = 1;
                notifyDataSetChanged();
                downloadManager.download(context, app, new DownloadListenerImpl(listView, position, fromType));
            }
        }, null);
    }

    public View.OnClickListener getOnDeleteClickListener() {
        return onDeleteClickListener;
    }

    public void setOnDeleteClickListener(View.OnClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Returns the live list the adapter reads from, so changes made through it need a
     * notifyDataSetChanged to appear.
     */
    public List<AppInfo> getListApps() {
        return listApps;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged, and click handlers on
     * existing rows will look up indices in the new list.
     */
    public void setListApps(List<AppInfo> listApps) {
        this.listApps = listApps;
    }
}
