/*
 * Shows a list of rows with an icon, a title and a description inside a dialog that has a close
 * button. Row taps go to a listener that may be set before or after showing. Nothing is built in
 * the constructor; every show call inflates a new view, then creates and shows a new AlertDialog.
 * Both a row tap and the close button go through destory, which dismisses the dialog and drops the
 * reference to it.
 */
package com.melvilia.tool.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.R;

import java.util.List;

public class ToolPopSelectTaskSelect {
    private ListView listview;
    private Activity context;
    private Dialog pop;
    private List<ItemSelect> list;
    private LayoutInflater inflater;
    private BaseAdapter adapter;
    private int width=170;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The field is read at tap time, so it can be set before or after show.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ToolPopSelectTaskSelect(Activity context, List<ItemSelect> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    /**
     * Builds a fresh dialog each time; the field then refers only to the newest one.
     */
    public void show() {
        initPop();
    }

    public void dissmiss(){
        if(pop!=null&&pop.isShowing()){
            pop.dismiss();
        }
    }
    public void destory(){
        if(pop!=null&&pop.isShowing()){
            pop.dismiss();
        }
        pop=null;
    }
    private void initPop() {
        View view = inflater.inflate(R.layout.tool_dialog_pop_select_taskdetail, null);
        listview = (ListView) view.findViewById(R.id.list);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // By the time the listener runs, the dialog is gone and the field is null.
                destory();
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(parent,v,position,id);
                }
            }
        });
        ((ImageView)view.findViewById(R.id.image_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destory();
            }
        });
        // AlertDialog installs its own layout when it is first shown, so the custom view is put on
        // its window after show(); setting it earlier would be replaced.
        pop = new AlertDialog.Builder(context).create();
        pop.show();

        Window window =pop.getWindow();
        window.setContentView(view);
    }

    /**
     * Rows show an icon, a title and a description; the divider is hidden on the last row only and
     * set both ways because rows are recycled.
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tool_item_dialog_select_taskdetail, null);
            }
            ItemSelect item = list.get(position);

            ImageView image = (ImageView)convertView.findViewById(R.id.image);
            TextView text = (TextView)convertView.findViewById(R.id.text);
            TextView text_des = (TextView)convertView.findViewById(R.id.text_des);

            image.setImageResource(item.drawableId);

            text.setText(item.text);
            text_des.setText(item.des);
            if(position==list.size()-1){
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            }else{
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    public static class ItemSelect {
        public String text;
        public String des;
        public int drawableId;
        /**
         * The empty-string defaults are overwritten at once, so the fields hold exactly the
         * arguments, null included.
         */
        public ItemSelect(String text,String des,int drawableId) {
            this.text = "";
            this.des = "";
            this.text = text;
            this.des = des;
            this.drawableId = drawableId;
        }
    }
}
