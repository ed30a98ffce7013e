/*
 * The three display scopes for the floating search box.
 */
package com.prirenia.beans;

/** 悬浮搜索框的显示范围：当前窗口、本应用、整个手机。 */
public enum SearchScope {
	PAN_CUR_WIN, PAN_APP, PAN_PHONE
}
