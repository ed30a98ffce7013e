/*
 * Shows a fixed-width, non-modal popup list of icon rows anchored below a view, and passes row
 * taps to a listener the caller supplies. The constructor builds the PopupWindow at once through
 * initPop. Each show method toggles it, so a call while it is visible dismisses it instead. The
 * adapter keeps the caller's list reference rather than a copy and reads it for every row it
 * draws. After destory, the next show call rebuilds view, adapter and window from scratch.
 */
package com.melvilia.tool.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.Tools;

import java.util.List;

public class ToolPopSelect {
    private ListView listview;
    private Context context;
    private PopupWindow pop;
    private List<ItemSelect> list;
    private LayoutInflater inflater;
    private BaseAdapter adapter;
    /**
     * Popup width before it goes through Tools.dip2px; the left shift used by the two-argument
     * showAsDropDown is derived from it as well.
     */
    private int width=170;
    private AdapterView.OnItemClickListener onItemClickListener;


    public ToolPopSelect(Activity context, List<ItemSelect> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        initPop();
    }

    /**
     * Stores the listener that the row-click handler forwards to, then toggles visibility. The
     * popup is shifted left by dip2px of width minus 40 and down 15 pixels; with width 170 the
     * call passes 130.
     */
    public void showAsDropDown(View v,AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (pop == null) {
            initPop();
        }
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAsDropDown(v, -Tools.dip2px(context, width-40), 15);
        }
    }
    /**
     * Centres the popup under the anchor. With a popup 300 px wide and an anchor 100 px wide, xoff
     * is 100, so the popup starts 100 px left of the anchor and overhangs it by 100 px on each
     * side. pop.getWidth is the pixel width given when the window was constructed.
     */
    @SuppressLint("NewApi")
    public void showAsDropDownMiddle(View v,AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (pop == null) {
            initPop();
        }
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            int xoff=(pop.getWidth()-v.getWidth())/2;
            pop.showAsDropDown(v, -xoff, 0);
        }
    }
    /**
     * Uses raw pixel offsets and keeps whatever click listener an earlier show call stored,
     * possibly none.
     */
    public void showAsDropDown(View v,int xoff,int yoff) {
        if (pop == null) {
            initPop();
        }
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAsDropDown(v, xoff, yoff);
        }
    }
    public void dissmiss(){
        if(pop!=null&&pop.isShowing()){
            pop.dismiss();
        }
    }
    /**
     * With the window nulled, every show method rebuilds it through initPop on its next call.
     */
    public void destory(){
        if(pop!=null&&pop.isShowing()){
            pop.dismiss();
        }
        pop=null;
    }
    private void initPop() {
        View view = inflater.inflate(R.layout.tool_dialog_pop_select, null);
        listview = (ListView) view.findViewById(R.id.list);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The window is hidden before the caller's listener runs.
                pop.dismiss();
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(parent,v,position,id);
                }
            }
        });

        // The window is created non-focusable and then made focusable below; with outside touch
        // enabled, taps outside it close it.
        pop = new PopupWindow(view, Tools.dip2px(context, width), ViewGroup.LayoutParams.WRAP_CONTENT, false);

        pop.setBackgroundDrawable(new BitmapDrawable());// 响应键盘
        // 设置允许在外点击消失
        pop.setOutsideTouchable(true);
        // 获得焦点
        pop.setFocusable(true);

    }

    /**
     * Adapter over the shared list; each row id is simply its position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the visibilities set for an earlier position, so every view
            // below is set in both branches.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tool_item_dialog_select, null);
            }
            ItemSelect item = list.get(position);
            TextView text = (TextView)convertView.findViewById(R.id.textView1);
            text.setText(item.text);
            TextView num = (TextView)convertView.findViewById(R.id.textView2);
            // The count badge hides for null, empty or exactly "0": "0" hides it, "3" shows 3, and
            // "00" would still show.
            if(TextUtils.isEmpty(item.num)||item.num.equals("0")){
                num.setVisibility(View.GONE);
            }else{
                num.setVisibility(View.VISIBLE);
                num.setText(item.num);
            }

            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1);
            imageView.setImageResource(item.drawableId);


            TextView red_circle = (TextView)convertView.findViewById(R.id.red_circle);

            if(item.hasNewVersion){
                red_circle.setVisibility(View.VISIBLE);
            }else{
                red_circle.setVisibility(View.GONE);
            }
            // Only the last row drops its divider; with 4 items that is position 3.
            if(position==list.size()-1){
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            }else{
            	convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Row data. text and num start empty, so a row with only text set shows no badge, and
     * drawableId stays 0 unless it is assigned.
     */
    public static class ItemSelect {
        public String text;
        public String num;
        public int drawableId;
        public boolean hasNewVersion;
        public ItemSelect() {
            this.text = "";
            this.num = "";
        }

    }
}
