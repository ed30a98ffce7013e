/*
 * Configures a title bar found by fixed view ids, through chained calls that each return the same
 * manager. Views are looked up in the root view when one was set with setRootView, otherwise in
 * the activity, so setRootView must come first to target a fragment's layout. Each setter skips
 * silently when its view is not found. setStatusBarColor changes the activity window and applies
 * only on Lollipop and later.
 */
package com.melvilia.tool.download.manager;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.R;

/**
 * 标题栏管理:布局中的 layout_title / title_back / title_text / layout_right / title_right_img / title_right_text
 */
public class TitleBarManager {
    private Activity activity;
    private View rootView;

    /**
     * Private, so instances come only from newInstance.
     */
    private TitleBarManager(Activity activity) {
        this.activity = activity;
    }

    public static TitleBarManager newInstance(Activity activity) {
        return new TitleBarManager(activity);
    }

    /** 在Fragment等布局中查找标题栏 */
    public TitleBarManager setRootView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    /**
     * The root view takes priority; a null activity with no root view gives null, which every
     * caller treats as not found.
     */
    private View find(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return activity == null ? null : activity.findViewById(id);
    }

    /**
     * The default back action finishes the activity held by this manager.
     */
    public TitleBarManager setBack() {
        return setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public TitleBarManager setBack(View.OnClickListener listener) {
        View back = find(R.id.title_back);
        if (back != null) {
            // Made visible here, so calling setBack also reveals the back view.
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBarManager setTitle(String title) {
        View v = find(R.id.title_text);
        // instanceof also rejects null, so a missing or non-text view is skipped.
        if (v instanceof TextView) {
            ((TextView) v).setText(title);
        }
        return this;
    }

    public TitleBarManager setStatusBarColor() {
        return setStatusBarColor(R.color.tool_blue);
    }

    public TitleBarManager setStatusBarColor(int colorRes) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // colorRes must be a color resource id, not a color value, because it goes through
            // Resources.getColor.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
        return this;
    }

    public TitleBarManager setRight(View.OnClickListener listener) {
        return setRight(R.id.layout_right, listener);
    }

    /** 给标题栏右边的某个view设置点击 */
    public TitleBarManager setRight(int id, View.OnClickListener listener) {
        View v = find(id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBarManager setRightTextWithListener(String text, View.OnClickListener listener) {
        View v = find(R.id.title_right_text);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
        // Shows and wires the text view itself, then the enclosing right layout, so both levels
        // end up visible.
        setRight(R.id.title_right_text, listener);
        return setRightVisible(View.VISIBLE);
    }

    public TitleBarManager setRightVisible(int visibility) {
        View v = find(R.id.layout_right);
        if (v != null) {
            v.setVisibility(visibility);
        }
        return this;
    }

    public TitleBarManager setTitleBarVisible(int visibility) {
        View v = find(R.id.layout_title);
        if (v != null) {
            v.setVisibility(visibility);
        }
        return this;
    }
}
