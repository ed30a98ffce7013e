/*
 * Opens one image from the "url" extra and closes when it is tapped; the static showImage is
 * shared with ActPictureListShow, which uses it for each page.
 */
package com.melvilia.tool.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.tool.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看一张大图,点击关闭
 */
public class ActPictureShow extends Activity {

    public static void gotoActivity(Context context, String url) {
        Intent intent = new Intent(context, ActPictureShow.class);
        intent.putExtra("url", url);
        // A context that is not an activity has no task to join, so NEW_TASK is required to start
        // the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool2_act_picture_show);
        ImageView image = (ImageView) findViewById(R.id.image);
        showImage(image, getIntent().getStringExtra("url"));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 网址交给ImageLoader,本地路径按文件加载 */
    static void showImage(ImageView image, String url) {
        if (url == null) {
            return;
        }
        if (!url.contains("://")) {
            url = "file://" + url;
        }
        // When ImageLoader has not been initialized, the view is left blank rather than the call
        // throwing.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, image);
        }
    }
}
