/*
 * Shows a list of ItemHomeAppItem entries as rows, each with an icon, a name and a bonus amount.
 * getView inflates a row only when no recycled view is given. It keeps the row's child views in a
 * ViewHolder stored as the view's tag, so a reused row skips the findViewById lookups. The adapter
 * stores the caller's list reference rather than a copy, so later changes to that list show up on
 * the next getCount and getView.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdaptetHometask extends BaseAdapter {
    private Activity context;
    private List<ItemHomeAppItem> list;
    private View.OnClickListener onclickItem;

    @Override
    public int getCount() {
        // The list must not be null, and its current size is read on every call.
        return list.size();
    }

    public AdaptetHometask(Activity context, List<ItemHomeAppItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to reuse. The holder is built once here and
        // attached with setTag so the else branch can get it back.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_shiwan_youxi_item_vertical, null);
            viewHolder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_produ_1 = (TextView) convertView.findViewById(R.id.text_produ_1);

            viewHolder.layout_all = convertView.findViewById(R.id.layout_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The entry is looked up again on every bind, so a recycled row always shows the entry for
        // the current position.
        ItemHomeAppItem item = (ItemHomeAppItem) getItem(position);

        ImageLoader.getInstance().displayImage(item.icon, viewHolder.img_logo, ImageLoderConfigUtils.loading_big);
        viewHolder.text_name.setText(item.name);
        // The bonus string is formatted by Tools.getDefartMoney and shown with a leading "+ ".
        viewHolder.text_produ_1.setText("+ " + Tools.getDefartMoney(item.bonus));
        return convertView;
    }


    /**
     * Caches the child views of one inflated row so that binding a recycled row needs no view
     * lookups.
     */
    class ViewHolder {
        public ImageView img_logo;
        public TextView text_name;
        public TextView text_produ_1;
        public View layout_all;
    }
}
