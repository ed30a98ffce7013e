/*
 * Shows feedback entries in a RecyclerView, one row per FeedbackInfo with its title, reply time
 * and reply content. The adapter keeps the list it was given by reference and reads size and items
 * from it when binding. Changes to that list therefore appear only after the usual RecyclerView
 * notify calls. A click on a row is forwarded to an optional AdapterView.OnItemClickListener, and
 * only the position is filled in.
 */
package com.melvilia.zuan.module.taskhall.mailcenter.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.mailcenter.entity.FeedbackInfo;

import java.util.List;

public class FeedbackListAdapter extends RecyclerView.Adapter<FeedbackListAdapter.MyViewHolder> {

    private Activity mContext;
    private List<FeedbackInfo> listFeedback;
    private LayoutInflater inflater;
    /**
     * Read when a row is clicked, not when it is bound, so a listener set after rows appear still
     * receives clicks. While it is null, clicks do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public FeedbackListAdapter(Activity context, List<FeedbackInfo> listFeedback) {
        mContext = context;
        this.listFeedback = listFeedback;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return listFeedback.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        FeedbackInfo info = listFeedback.get(position);
        holder.titleTv.setText(info.getTitle());
        holder.replyTimeTv.setText(info.getReplyTime());
        holder.replyContentTv.setText(info.getReplyContent());
        // Listeners must not use the parent or view arguments because both arrive null. The
        // position is passed twice, once as position and once as id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(null, null, position, position);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feedback_list_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);

        return viewHolder;
    }

    /**
     * Defers to the default, so every row shares one view type and the single feedback_list_item
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTv;
        private TextView replyContentTv;
        private TextView replyTimeTv;

        public MyViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.tv_title);
            replyContentTv = view.findViewById(R.id.tv_reply_content);
            replyTimeTv = view.findViewById(R.id.tv_reply_time);
        }
    }
}
