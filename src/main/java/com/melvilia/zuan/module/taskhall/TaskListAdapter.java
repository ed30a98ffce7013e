/*
 * Adapts a list of TaskItem entries to a RecyclerView in one of three row layouts: a list row, a
 * two-column grid cell or an express-ad row. getItemViewType picks the layout for each position,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder hands the item to that
 * holder's bind. The adapter reads the list it was given on every call, so whoever owns that list
 * must call notifyDataSetChanged after changing it. Tapping a list or grid row opens the task
 * detail screen through AdHelper.
 */
package com.melvilia.zuan.module.taskhall;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.melvilia.zuan.utils.ViewUtils;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TaskListAdapter";
    private Activity mContext; //上下文
    private List<TaskItem> entryList; //数据
    private LayoutInflater inflater; //布局管理器
    private int itemType; //0:列表布局，1:网格布局

    /**
     * The list is stored as given, not copied, so additions or removals made later by the caller
     * are what getItemCount and binding see.
     */
    public TaskListAdapter(Activity context, List<TaskItem> entryList, int itemType) {
        this.mContext = context;
        this.entryList = entryList;
        this.inflater = LayoutInflater.from(this.mContext);
        this.itemType = itemType;
    }

    @Override
    public int getItemCount() {
        return entryList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Dispatch goes by the holder's runtime class rather than by the view type, and only the
        // ad holder also receives the position.
        TaskItem item = entryList.get(i);
        if (holder instanceof ListTaskHolder) {
            ((ListTaskHolder) holder).bind(item);
        } else if (holder instanceof GridTaskHolder) {
            ((GridTaskHolder) holder).bind(item);
        } else if (holder instanceof CustomHolder) {
            ((CustomHolder) holder).bind(i, item);
        }
    }

    private void initItemView(int i, CustomHolder holder) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 0 inflates the list row, 1 the grid cell and 2 the express-ad row, matching
        // the values getItemViewType returns for an adapter built with itemType 0 or 1.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.home_task_list_item, viewGroup, false);
            viewHolder = new ListTaskHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.home_task_grid_item, viewGroup, false);
            viewHolder = new GridTaskHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_express_ad, viewGroup, false);
            viewHolder = new CustomHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        TaskItem item = entryList.get(position);
        // An item whose own itemType is 2 gets the ad row, and every other item takes the
        // adapter-wide layout. For example, with the adapter built for grid (1), an item with
        // itemType 2 yields view type 2 and one with itemType 0 yields 1.
        if (item.itemType == 2) {
            return item.itemType;
        }
        return itemType;//返回值即为ViewType
    }

    class CustomHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public ImageView poster;
        public TextView title;
        public TextView name;
        public TextView desc;
        public Button download;
        public ViewGroup container;
        public LinearLayout parentLayout;

        public CustomHolder(@NonNull View view) {
            super(view);
            logo = view.findViewById(R.id.img_logo);
            poster = view.findViewById(R.id.img_poster);
            name = view.findViewById(R.id.text_title);
            desc = view.findViewById(R.id.text_desc);
            download = view.findViewById(R.id.btn_download);
            container = view.findViewById(R.id.express_ad_container);
            parentLayout = view.findViewById(R.id.parent_layout);
        }

        /**
         * Of the views looked up above, only parentLayout is used here.
         */
        public void bind(int position, TaskItem item) {
            try {
                // A deleted item passes the single value 0 to ViewUtils.setVisibility, and any
                // other item passes 120 and 120. An exception from that call is printed, and the
                // row keeps whatever state it had.
                if (item.isDelete) {
                    ViewUtils.setVisibility(parentLayout, 0);
                } else {
                    ViewUtils.setVisibility(parentLayout, 120, 120);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GridTaskHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView titleTv;
        TextView flagTv;
        TextView contentTv;

        public GridTaskHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.icon_iv);
            titleTv = itemView.findViewById(R.id.name_tv);
            contentTv = itemView.findViewById(R.id.money_tv);
            flagTv = itemView.findViewById(R.id.limit_tv);
        }

        public void bind(final TaskItem taskItem) {
            // The icon is requested through Universal Image Loader with the shared loading_big
            // options.
            ImageLoader.getInstance().displayImage(taskItem.iconUrl, iconIv, ImageLoderConfigUtils.loading_big);

            // Each text view is filled and shown when its field is non-empty and set to GONE
            // otherwise. The else branch is needed because holders are recycled and would keep the
            // previous item's text visible.
            if (!TextUtils.isEmpty(taskItem.title)) {
                titleTv.setText(Html.fromHtml(taskItem.title + ""));
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            // Unlike the list row, the grid cell shows the flag only when adType is 1, so a
            // non-empty flag on any other ad type is hidden.
            if (!TextUtils.isEmpty(taskItem.flag) && taskItem.adType == 1) {
                flagTv.setText(taskItem.flag);
                flagTv.setVisibility(View.VISIBLE);
            } else {
                flagTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(taskItem.rightStr)) {
                contentTv.setText(Html.fromHtml(taskItem.rightStr));
                contentTv.setVisibility(View.VISIBLE);
            } else {
                contentTv.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind so the click captures this item, not the one
            // the recycled view showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdHelper.getInstance(mContext).startTaskDetail(mContext, taskItem);
                }
            });
        }
    }

    class ListTaskHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView titleTv;
        TextView contentTv;
        TextView rightTv;
        TextView flagTv;

        public ListTaskHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.icon_iv);
            titleTv = itemView.findViewById(R.id.name_tv);
            flagTv = itemView.findViewById(R.id.limit_tv);
            contentTv = itemView.findViewById(R.id.time_tv);
            rightTv = itemView.findViewById(R.id.money_tv);
        }

        public void bind(final TaskItem taskItem) {
            ImageLoader.getInstance().displayImage(taskItem.iconUrl, iconIv, ImageLoderConfigUtils.loading_big);
            if (!TextUtils.isEmpty(taskItem.title)) {
                titleTv.setText(Html.fromHtml(taskItem.title + ""));
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }
            // Here the flag is shown whenever it is non-empty, with no adType check.
            if (!TextUtils.isEmpty(taskItem.flag)) {
                flagTv.setText(taskItem.flag);
                flagTv.setVisibility(View.VISIBLE);
            } else {
                flagTv.setVisibility(View.GONE);
            }
            // content and rightStr are parsed as HTML, while flag is set as plain text.
            if (!TextUtils.isEmpty(taskItem.content)) {
                contentTv.setText(Html.fromHtml(taskItem.content));
                contentTv.setVisibility(View.VISIBLE);
            } else {
                contentTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(taskItem.rightStr)) {
                rightTv.setText(Html.fromHtml(taskItem.rightStr));
                rightTv.setVisibility(View.VISIBLE);
            } else {
                rightTv.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdHelper.getInstance(mContext).startTaskDetail(mContext, taskItem);
                }
            });
        }
    }
}
