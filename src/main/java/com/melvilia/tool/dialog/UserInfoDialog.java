/*
 * Dialog with a scroll wheel for picking one of two fixed option lists, with the list chosen by
 * setShowType and the current choice preselected from setName. Both values are read only when the
 * layout is first created, so they must be set before the dialog is first shown. Scrolling updates
 * name as the wheel moves. The OK button hands the chosen value to the caller's listener.
 */
package com.melvilia.tool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvilia.tool.R;
import com.melvilia.tool.view.wheelview.WheelView;

import java.util.Arrays;

public class UserInfoDialog extends Dialog {
    private Button cancelBtn;
    private Button okBtn;
    private WheelView wheelView;
    private View.OnClickListener onClickListener;
    private String[] education = {"初中","高中","专科","本科","其他"};
    private String[] love = {"单身","恋爱中","已婚","其他"};

    private int type = 0;
    /**
     * Starts equal to the last entry of both arrays, so by default the wheel opens on that entry.
     */
    private String name = "其他";

    public UserInfoDialog(Activity activity) {
        super(activity);
    }

    public UserInfoDialog(Activity activity, int theme) {
        super(activity, theme);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_userinfo_layout);
        initView();
    }

    private void initView(){
        cancelBtn = findViewById(R.id.btn_no);
        okBtn = findViewById(R.id.btn_ok);
        wheelView = findViewById(R.id.wheel_view);
        wheelView.setOffset(1);
        int defaultIndex = 0;
        // Only type 1 selects the education list; 0 or any other value uses the other list. If
        // name matches no entry, the index stays 0 and name is reset to the first entry, so it
        // matches the row the wheel opens on.
        if(type == 1){//学历
            for(int i = 0; i < education.length; i++){
                if(education[i].equals(name)){
                    defaultIndex = i;
                    break;
                }
            }
            name = education[defaultIndex];
            wheelView.setItems(Arrays.asList(education));
        }else{//情感状态
            for(int i = 0; i < love.length; i++){
                if(love[i].equals(name)){
                    defaultIndex = i;
                    break;
                }
            }
            name = love[defaultIndex];
            wheelView.setItems(Arrays.asList(love));
        }

        wheelView.setSeletion(defaultIndex);
        // name follows the wheel while it scrolls, so Cancel does not undo a scroll, and getName
        // returns the last scrolled value.
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                name = item;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed, and the chosen value is attached as the
                // button's tag before the listener is called, so the listener can read it from the
                // view it receives.
                dismiss();
                v.setTag(""+name);
                if(onClickListener != null){
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Must be called before the first show, since the wheel is filled only once, in onCreate.
     */
    public void setShowType(int type){
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
