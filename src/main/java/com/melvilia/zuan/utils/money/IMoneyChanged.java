/*
 * Callback contract that ToolUpdateMoney calls after each balance refresh request ends.
 */
package com.melvilia.zuan.utils.money;

/**
 * 提供方法供金额发生改变的页面实现
 * ToolUpdateMoney
 */
public interface IMoneyChanged {

    void onMoneyChanged();
}
