/*
 * Gson bean for one page of point records.
 */
package com.prirenia.beans;

import java.util.List;

/** 积分记录的一页。 */
public class WallAppUserPointList {
	/**
	 * A raw List, so Gson fills it with generic map objects rather than typed records.
	 */
	private List wallAppUserPointList;

	public List getWallAppUserPointList() {
		return wallAppUserPointList;
	}
}
