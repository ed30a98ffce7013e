/*
 * Plain holder for a tab's title and two icon ints, which the CustomTabEntity getters return
 * unchanged. The fields are public, so they can be changed after construction.
 */
package com.melvilia.zuan.utils;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 首页底部tab的数据: 标题, 选中和未选中的图标
 */
public class TabEntity implements CustomTabEntity {
    public String title;
    public int selectedIcon;
    public int unSelectedIcon;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
