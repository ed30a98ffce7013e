/*
 * Binds a list of TaskItem entries into RecyclerView rows, each showing a title, a right-hand text
 * and an icon. Row width is set when each row is created: a fixed width for type 0, or the
 * parent's full width for any other type. Each row click is forwarded to an optional
 * AdapterView.OnItemClickListener. The adapter holds the caller's list by reference, so
 * getItemCount and binding always read the list's current contents.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive.adapter;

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
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    /**
     * Null until setOnItemClickListener is called, and row clicks are ignored while it stays null.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Looks up the three child views once per inflated row, so binding a recycled row does not
     * search the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        private TextView moneyTv;
        private ImageView iconTv;

        public MyViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.tv_name);
            iconTv = view.findViewById(R.id.iv_icon);
            moneyTv = view.findViewById(R.id.tv_money);
        }
    }

    private List<TaskItem> listTaskInfo;
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Pixel width from Tools.dip2px for 80, computed once in the constructor and used only when
     * type is 0.
     */
    private int width;

    /**
     * 0 gives rows the fixed width; any other value makes rows match the parent's width.
     */
    private int type;

    public TaskAdapter(Activity mContext, List<TaskItem> listTaskInfo, int type) {
        this.mContext = mContext;
        this.listTaskInfo = listTaskInfo;
        inflater = LayoutInflater.from(mContext);
        this.width = Tools.dip2px(mContext, 80);
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and its size is read on every call.
        return listTaskInfo.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final TaskItem info = listTaskInfo.get(position);
        // A null or empty title shows blank text; otherwise every hyphen is removed, e.g.
        // "New-User-Task" becomes "NewUserTask".
        if (!TextUtils.isEmpty(info.title)) {
            holder.nameTv.setText(info.title.replaceAll("-", ""));
        } else {
            holder.nameTv.setText("");
        }
        holder.moneyTv.setText(info.rightStr);

        // Starts an asynchronous image load into the row's icon, using the shared
        // ImageLoderConfigUtils.loading_big options.
        ImageLoader.getInstance().displayImage(info.iconUrl, holder.iconTv, ImageLoderConfigUtils.loading_big);

        // A new listener is attached on every bind and captures the position from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    // Passes null for the parent and view, and the position as both position and
                    // id, so a listener can rely only on those numbers.
                    onItemClickListener.onItemClick(null,null,position,position);
                }
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.novice_exclusive_task_item_layout, parent, false);
        // Inflating against the parent with attachToRoot false gives the row non-null layout
        // params, whose width is overwritten below.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if(this.type == 0) {
            layoutParams.width = width;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        view.setLayoutParams(layoutParams);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;

    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * 设置item点击事件，暴露给外面使用
     * @param onItemClickListener item点击监听器
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
