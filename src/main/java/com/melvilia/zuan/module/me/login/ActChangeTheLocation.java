/*
 * Developer screen that switches the app between the production and test environments and toggles
 * a log flag, both stored as strings in shared preferences. initView reads "isshowlog" and writes
 * it back on every switch change. initMarket reads "isMarket" and shows the matching label.
 * Choosing an item in the select dialog saves its index, refreshes the label and then calls
 * AppMelvilia.changeConfig.
 */
package com.melvilia.zuan.module.me.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.view.switchbutton.SwitchButton;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.utils.Config;

/**
 *调试用的类
 */
public class ActChangeTheLocation extends BaseActivity implements View.OnClickListener
{
    /**
     * The order is significant: the chosen position is saved as isMarket, and initMarket treats
     * "0" as production and anything else as test.
     */
    private String[] strTexts = new String[] { "正式环境", "测试环境" };
    private TextView tv_location_tips;

    private boolean isShowLog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_location);
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
        // initView must run before initMarket, because initMarket writes to tv_location_tips,
        // which is found in initView.
        initView();
        initTitle();
        initMarket();

    }

    private void initTitle()
    {
        TextView titletext = (TextView) findViewById(R.id.title_text);
        titletext.setText("测试通道，开发专用");
        ImageView titleback = (ImageView) findViewById(R.id.title_back);
        titleback.setVisibility(View.VISIBLE);
        titleback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        View titleimg = findViewById(R.id.title_right_img);
        titleimg.setVisibility(View.INVISIBLE);
        View titletext2 = findViewById(R.id.title_right_text);
        titletext2.setVisibility(View.GONE);
    }

    private void initView()
    {
        SwitchButton cb_islog = (SwitchButton) findViewById(R.id.cb_islog);
        // When the key is absent, the default depends on Config.isTheMarket: "false" for market
        // builds and "true" otherwise. Boolean.valueOf gives true only for "true" in any letter
        // case.
        if(Config.isTheMarket)
        isShowLog=Boolean.valueOf(ToolShareParference.getShare("isshowlog","false", this));
        else
            isShowLog=Boolean.valueOf(ToolShareParference.getShare("isshowlog","true", this));
        cb_islog.setChecked(isShowLog);
        cb_islog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                isShowLog = isChecked;
                ToolShareParference.saveShare("isshowlog",""+isChecked,ActChangeTheLocation.this);

            }
        });
        tv_location_tips=(TextView) findViewById(R.id.tv_location_tips);
        findViewById(R.id.layout_location).setOnClickListener(this);
    }
    private void initMarket()
    {
        // The default is "0" when isTheMarket is true and "1" otherwise, which matches the dialog
        // indices. Any stored value other than "0" shows the test label.
        String isMarket=ToolShareParference.getShare("isMarket",""+(Config.isTheMarket==true?0:1), this);
        LD.i("初始化地址,isMarket:"+isMarket);
        if (isMarket.equals("0"))
            tv_location_tips.setText("正式环境");
        else
            tv_location_tips.setText("测试环境");
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.layout_location)
        {
            ToolDialog.showSelectDialog(strTexts, this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The choice is saved before initMarket runs, so the label reads the new
                    // value.
                    ToolShareParference.saveShare("isMarket",""+position,ActChangeTheLocation.this);
                    initMarket();
                    AppMelvilia.changeConfig();
                }
            });
        }
    }

}
