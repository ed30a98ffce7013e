/*
 * Binds a list of ItemHomeAppItem entries into RecyclerView rows, each showing a title, a bonus
 * amount and an icon. The constructor keeps the caller's list and builds one inflater from the
 * activity. onCreateViewHolder inflates a row, and MyViewHolder looks up its three views once.
 * onBindViewHolder fills those views for each position and makes a tap hand that item to
 * TaskUtils.doTaskTypes.
 */
package com.melvilia.zuan.module.taskhall.worldcup.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommedAdapter extends RecyclerView.Adapter<RecommedAdapter.MyViewHolder> {

    /**
     * Held as an Activity because the click handler passes it to TaskUtils.doTaskTypes.
     */
    private Activity mContext;
    /**
     * The caller's list is shared, not copied; the count and every bind read it directly, so
     * changes to it only show after a notify call on the adapter.
     */
    private List<ItemHomeAppItem> listTaskInfo;
    private AdapterView.OnItemClickListener onItemClickListener;
    private LayoutInflater inflater;

    public RecommedAdapter(Activity mContext, List<ItemHomeAppItem> listTaskInfo) {
        this.mContext = mContext;
        this.listTaskInfo = listTaskInfo;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getItemCount() {
        return listTaskInfo.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ItemHomeAppItem taskInfo = listTaskInfo.get(position);
        if (!TextUtils.isEmpty(taskInfo.title)) {
            // Hyphens are stripped, so "A-B" shows as "AB". An empty or null title clears the text
            // so a recycled row does not keep an old name.
            holder.nameTv.setText(taskInfo.title.replaceAll("-", ""));
        } else {
            holder.nameTv.setText("");
        }
        // If getDefartMoney returns "1.5", the row reads "+1.5元".
        holder.moneyTv.setText("+" + Tools.getDefartMoney(taskInfo.bonus) + "元");
        ImageLoader.getInstance().displayImage(taskInfo.icon, holder.iconTv ,
                ImageLoderConfigUtils.loading_big);
        // A new listener is set on every bind and captures this row's item, so a recycled view
        // opens the task it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtils.doTaskTypes(taskInfo, mContext);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.world_cup_count_item_view, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private ImageView iconTv;
        private TextView moneyTv;

        public MyViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.tv_name);
            iconTv = view.findViewById(R.id.iv_icon);
            moneyTv = view.findViewById(R.id.tv_money);
        }
    }
}
