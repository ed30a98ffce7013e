/*
 * Holds one home tab as a tree node: a category string, a display name and a submenu list of
 * further TabInfo nodes, plus an item type, an ad-list flag and a list of ad strings, all reached
 * through plain getters and setters.
 */
package com.melvilia.zuan.module.taskhall.entity;

import java.util.List;

public class TabInfo {
    private String categorys;
    private String name;
    private List<TabInfo> submenu;
    private int itemType;
    /**
     * Kept as an int flag that stays 0 until set.
     */
    private int isFetchAdList = 0;
    private List<String> adlist;

    public String getCategorys() {
        return categorys;
    }

    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TabInfo> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(List<TabInfo> submenu) {
        this.submenu = submenu;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getIsFetchAdList() {
        return isFetchAdList;
    }

    public void setIsFetchAdList(int isFetchAdList) {
        this.isFetchAdList = isFetchAdList;
    }

    public List<String> getAdlist() {
        return adlist;
    }

    public void setAdlist(List<String> adlist) {
        this.adlist = adlist;
    }
}
