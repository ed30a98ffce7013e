/*
 * Shows the same kind of drop-down list popup, but each row carries only a label whose colour
 * marks the selected entry. The window is public, and the centred show method also attaches a
 * dismiss listener. Construction builds the window through initPop, and each show call toggles it,
 * dismissing it when it is already visible. Row taps close the popup, then go to the listener
 * stored by the last show call that took one. The adapter reads the caller's list live, so
 * selection flags changed there appear only when rows are drawn again.
 */
package com.melvilia.tool.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.Tools;

import java.util.List;

public class ToolPopSelectPopo {
    private ListView listview;
    private Context context;
    /**
     * Public, so callers can reach the PopupWindow directly; destory sets it to null, so any
     * outside access has to handle null.
     */
    public PopupWindow pop;
    private List<ItemSelect> list;
    private LayoutInflater inflater;
    private BaseAdapter adapter;
    /**
     * With 150 here, the two-argument showAsDropDown passes 110 to Tools.dip2px for its left
     * shift.
     */
    private int width=150;
    private AdapterView.OnItemClickListener onItemClickListener;


    public ToolPopSelectPopo(Activity context, List<ItemSelect> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        initPop();
    }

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
     * xoff is half the width difference, e.g. a popup of 240 px and an anchor of 80 px give 80,
     * which centres the popup. The dismiss listener is set only on the show path and stays on the
     * window for later dismissals from any method, until it is replaced or the window is rebuilt.
     */
    @SuppressLint("NewApi")
    public void showAsDropDownMiddle(View v,AdapterView.OnItemClickListener onItemClickListener,PopupWindow.OnDismissListener onDismissListener) {
        this.onItemClickListener = onItemClickListener;
        if (pop == null) {
            initPop();
        }
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            int xoff=(pop.getWidth()-v.getWidth())/2;
            pop.setOnDismissListener(onDismissListener);
            pop.showAsDropDown(v, -xoff, 0);
        }
    }
    /**
     * Leaves both stored listeners as earlier calls set them.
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
     * After this, the next show call builds a new window, and it carries no dismiss listener until
     * showAsDropDownMiddle sets one.
     */
    public void destory(){
        if(pop!=null&&pop.isShowing()){
            pop.dismiss();
        }
        pop=null;
    }
    private void initPop() {
        View view = inflater.inflate(R.layout.tool_dialog_pop_selectpopo, null);
        listview = (ListView) view.findViewById(R.id.list);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The window is hidden before the item listener runs.
                pop.dismiss();
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(parent,v,position,id);
                }
            }
        });

        pop = new PopupWindow(view, Tools.dip2px(context, width), ViewGroup.LayoutParams.WRAP_CONTENT, false);

        pop.setBackgroundDrawable(new BitmapDrawable());// 响应键盘
        // 设置允许在外点击消失
        pop.setOutsideTouchable(true);
        // 获得焦点
        pop.setFocusable(true);

    }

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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tool_item_dialog_select_pop, null);
            }
            ItemSelect item = list.get(position);
            TextView text = (TextView)convertView.findViewById(R.id.textView1);
            text.setText(item.text);
            // Only the last row hides its divider; both branches set visibility because rows are
            // recycled.
            if(position==list.size()-1){
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            }else{
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            // Both colour branches run on every call, so a recycled row never keeps the highlight
            // of the entry it showed before.
            if(item.isSelect){
                text.setTextColor(context.getResources().getColor(R.color.tool_blue));
            }else{
                text.setTextColor(context.getResources().getColor(R.color.tool_black_light));
            }
            return convertView;
        }

    }

    /**
     * Row data: isSelect chooses the highlight colour and is false by default.
     */
    public static class ItemSelect {
        public String text;
        public boolean isSelect;
        public ItemSelect() {
            this.text = "";
            isSelect = false;
        }

    }
}
