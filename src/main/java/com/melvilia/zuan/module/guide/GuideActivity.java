/*
 * Shows a full-screen guide page and records, through SPManager, that the user has dismissed it.
 * gotoActivity keeps the caller's application context in a static field and starts this activity
 * only while SPManager's guide flag is unset. Tapping the i_know view sets that flag through the
 * stored context, clears the field and finishes. Once the flag is set, later gotoActivity calls no
 * longer open the guide. onDestroy detaches and drops the image's drawable.
 */
package com.melvilia.zuan.module.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;

public class GuideActivity extends BaseActivity {

    private TextView iKnow;
    private ImageView img;
    private static Context otherActivity; //需要起动当前引导页面的activity (its application context, which outlives it)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_layout);
        initView();
    }

    private void initView() {
        iKnow = (TextView) findViewById(R.id.i_know);
        img = (ImageView) findViewById(R.id.img);
        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written only when a caller was recorded, so if this page was started
                // some other way, dismissing it leaves the flag unset.
                if(otherActivity!=null) {
                    SPManager.setIsGuideActivityStart(otherActivity, true);
                    otherActivity = null;
                }
                finish();
            }
        });
        // The button's height is a fixed share of the screen height, computed in integers with the
        // multiplication first: a 1920-pixel screen gives 1920 * 59 = 113280, and 113280 / 192 =
        // 590 pixels.
        iKnow.getLayoutParams().height = ToolMobile.getScreenHeight(getActivity()) * 59/192;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the drawable's callback to null stops the drawable from keeping a reference back
        // to the view after the activity is gone.
        Drawable drawable = img.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        img.setImageDrawable(null);
        img = null;
    }

    public static void gotoActivity(Activity other) {
        if (other == null)
            return;
        otherActivity = other.getApplicationContext();
        // The guide starts only while the flag is unset; otherwise the call just stores other's
        // application context.
        if (SPManager.isGuideActivityStart(other)) {
        } else {
            Intent intent = new Intent();
            intent.setClass(other, GuideActivity.class);
            other.startActivity(intent);
        }
    }
}
