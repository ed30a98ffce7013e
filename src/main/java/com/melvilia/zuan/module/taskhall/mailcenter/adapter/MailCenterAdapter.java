/*
 * Lists the mail center entries from a list of MailCenterInfo held by reference, each as a row
 * with an icon, a title and a red-dot badge. Binding sets the icon from the entry's image resource
 * id and toggles the badge from the entry's count. A click on a row goes to an optional
 * AdapterView.OnItemClickListener that carries just the position. Rows are inflated from one
 * layout with the activity's LayoutInflater.
 */
package com.melvilia.zuan.module.taskhall.mailcenter.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.mailcenter.entity.MailCenterInfo;

import java.util.List;

public class MailCenterAdapter extends RecyclerView.Adapter<MailCenterAdapter.MyViewHolder> {

    private Activity mContext;
    private List<MailCenterInfo> listMailCenterInfo;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MailCenterAdapter(Activity context, List<MailCenterInfo> listMailCenterInfo) {
        mContext = context;
        this.listMailCenterInfo = listMailCenterInfo;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return listMailCenterInfo.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MailCenterInfo info = listMailCenterInfo.get(position);
        holder.titleTv.setText(info.getTitle());
        // Both branches are needed because holders are recycled: a row reused from an entry with
        // unread items would otherwise keep showing the badge. A count of 0 or below hides the
        // badge with GONE and frees its space. A count of 3 shows it, but only as a dot, because
        // the number itself is never written into the view.
        if (info.getRedCircleNum() > 0) {
            holder.redCircleTv.setVisibility(View.VISIBLE);
        } else {
            holder.redCircleTv.setVisibility(View.GONE);
        }
        // getImgRID must return a drawable resource id, since setImageResource resolves it
        // directly.
        holder.iconTv.setImageResource(info.getImgRID());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parent and view arrive null, and the position is passed as both position and id,
                // so listeners can rely on the position alone.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(null, null, position, position);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mail_center_recycler_view_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconTv;
        private TextView titleTv;
        private TextView redCircleTv;

        public MyViewHolder(View view) {
            super(view);
            iconTv = view.findViewById(R.id.iv_icon);
            titleTv = view.findViewById(R.id.tv_title);
            redCircleTv = view.findViewById(R.id.tv_red_circle);
        }
    }
}
