/*
 * Shows the images from the "list" extra in a ViewPager, building one ImageView per page on demand
 * and removing it when the pager destroys that page. Loading goes through
 * ActPictureShow.showImage, so URLs and local paths are handled alike. A page-change listener
 * keeps the index text in step with the selected page, and tapping any image closes the activity.
 */
package com.melvilia.tool.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.R;

import java.util.ArrayList;

/**
 * 左右滑动查看多张图片,extra "list" 为图片地址, "position" 为先显示的一张
 */
public class ActPictureListShow extends Activity {
    private ArrayList<String> list;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool2_act_picture_list_show);
        list = getIntent().getStringArrayListExtra("list");
        // A missing extra becomes an empty list, so getCount returns 0 and showIndex shows empty
        // text instead of failing.
        if (list == null) {
            list = new ArrayList<>();
        }
        indexText = (TextView) findViewById(R.id.tv_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object for each page is the ImageView that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ActPictureShow.showImage(image, list.get(position));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The adapter itself must add the view to the container; the pager only keeps the
                // returned key.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // Called directly as well, because starting on page 0 fires no selection event and the
        // label would stay unset.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Positions are shown 1-based: page index 0 of 4 images reads "1/4".
        indexText.setText(list.isEmpty() ? "" : (position + 1) + "/" + list.size());
    }
}
