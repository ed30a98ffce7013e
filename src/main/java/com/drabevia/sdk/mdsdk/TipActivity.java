/*
 * Shows a hint screen asking the user to find the named app and turn on its permission. The layout
 * and view ids are resolved by name through AdUtils.getResourceId. The app name comes from the
 * intent extra name and the icon from the iconUrl entry in the config preferences. Touches on the
 * content area go to TipTouchListener.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mdsdk.util.AdUtils;

public class TipActivity extends Activity {
    private TextView appNameText;
    private ImageView logoImage;
    private RelativeLayout contentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at runtime, so the packaged resources must contain a
        // layout and ids with exactly these names.
        setContentView(AdUtils.getResourceId(getApplication(), "layout", "mdtec_activity_tip_ll"));
        this.appNameText = (TextView) findViewById(AdUtils.getResourceId(getApplication(), "id", "mdtec_tv_app_name"));
        this.logoImage = (ImageView) findViewById(AdUtils.getResourceId(getApplication(), "id", "mdtec_iv_logo"));
        contentLayout = (RelativeLayout) findViewById(AdUtils.getResourceId(getApplication(), "id", "mdtec_content_ll"));
        String appName = this.getIntent().getStringExtra("name");
        if (appName != null) {
            new StringBuilder("[").append(appName).append("]\u5e94\u7528\uff0c\u5e76\u5f00\u542f\u6743\u9650");
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences(AppConstants.configKey, MODE_PRIVATE);
        String iconUrl = sharedPreferences.getString("iconUrl", "");

        // An empty icon URL hides the image rather than leaving an empty view; otherwise Glide
        // loads the icon asynchronously into it.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(this).load(iconUrl).into(this.logoImage);
        } else {
            this.logoImage.setVisibility(View.GONE);
        }

        // Without the name extra, appName is null and string concatenation shows the word null
        // inside the brackets.
        String tipText = "请找到 [" + appName + "] 应用，并开启权限";
        appNameText.setText(tipText);

        contentLayout.setOnTouchListener(new TipTouchListener(this));
    }
}
