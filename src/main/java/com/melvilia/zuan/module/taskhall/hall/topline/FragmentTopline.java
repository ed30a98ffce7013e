/*
 * Shows one headline task item as a pager page: its cover image, status icon, size, name, labels,
 * description, bonus and a remaining-time countdown. The item arrives as a Serializable argument
 * under "ItemHomeAppItem". Tapping anywhere on the page hands it to TaskUtils.OnItemHallClick. The
 * inflated view is kept for the fragment's lifetime, so its fields are bound only once.
 */
package com.melvilia.zuan.module.taskhall.hall.topline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.TaskViewUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentTopline extends Fragment {
    /**
     * Held across onCreateView calls, so going off-screen and back reuses the same bound view.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_taskhall_topline, null);
            initView();
        }

        // A cached view may still be attached to its earlier container. Android refuses to add a
        // child that already has a parent, so the view is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        // Arguments must be set before the view is created. When the item is absent, the layout
        // stays unbound and has no click handler.
        final ItemHomeAppItem item = (ItemHomeAppItem) getArguments().getSerializable("ItemHomeAppItem");
        if (item == null) return;
        ImageView image_top = (ImageView) view.findViewById(R.id.image_top);
        ImageLoader.getInstance().displayImage(item.cover, image_top, ImageLoderConfigUtils.loading_big);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtils.OnItemHallClick(item, getActivity(), "", "");
            }
        });
        // 是否可领取
        ImageView img_kecanyu = (ImageView) view.findViewById(R.id.img_kecanyu);
        // Only attribute values 0, 3 and 5 choose an icon; any other value leaves the layout's
        // default image.
        if (item.attribute == 0) {
            img_kecanyu.setImageResource(R.drawable.icon_kecanyu);
        } else if (item.attribute == 3) {
            img_kecanyu.setImageResource(R.drawable.icon_canyuzhong);
        } else if (item.attribute == 5) {
            img_kecanyu.setImageResource(R.drawable.icon_weimane);
        }
        // 大小
        TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
        tv_size.setText(item.size);
        // 前面的描述
        TextView front_username = (TextView) view.findViewById(R.id.front_username);
        front_username.setText(item.name);
        // 标签
        TextView tips_1 = (TextView) view.findViewById(R.id.tips_1);
        tips_1.setText(item.category_name);

        TextView tips_2 = (TextView) view.findViewById(R.id.tips_2);
        // Chooses between two fixed labels: a signin of 1 picks the first, and any other value
        // picks the second.
        tips_2.setText(item.signin == 1 ? "需要注册" : "无需注册");

        TextView tips_3 = (TextView) view.findViewById(R.id.tips_3);
        tips_3.setText(item.remainder);

        TextView tips_4 = (TextView) view.findViewById(R.id.tips_4);
        // A grade of 0 hides the label, though it still receives its text, for example "LV0".
        if (item.attribute_grade == 0) {
            tips_4.setVisibility(View.GONE);
        }
        tips_4.setText("LV" + item.attribute_grade);
        // 描述
        TextView tv_description = (TextView) view.findViewById(R.id.tv_description);
        tv_description.setText(item.intro);

        // 金额
        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);

        tv_money.setText("+ " + Tools.getDefartMoney(item.bonus));
        TimeCountTextView tv_start_time = (TimeCountTextView) view.findViewById(R.id.tv_start_time);
        TaskViewUtils.initRemainingTime(tv_start_time, item);
    }
}
